/*
 * Click handler that lets the learner pick an exercise of an exerType5 unit from a popup menu
 * anchored on the clicked view. The chosen item is handed to ExerMenuItemClickListener together
 * with this listener and the code 10.
 */
package com.nordetor.mjxqyy.exercise;

import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;

import com.nordetor.mjxqyy.userdata.BookInfo;

public final class ExerciseListMenuListener1 implements View.OnClickListener {//练习列表菜单监听器
    public final exerType5 owner;

    public ExerciseListMenuListener1(exerType5 owner){
        this.owner=owner;
    }
    @Override
    public void onClick(View view) {
           exerType5 owner=this.owner;
        BookInfo.UnitInfo unitInfo=owner.unitInfo;
        if(unitInfo.m_exerlist==null)//没有练习
            return;
        // A null list returns before any sound or menu appears, while an empty list still shows an
        // empty menu.
        owner.activity.beforeBackNavigation();
        PopupMenu popupMenu=new PopupMenu(owner.activity,view);//声明一个弹出菜单
        Menu menu=popupMenu.getMenu();
      int listSize=unitInfo.m_exerlist.size();
              for (int i=0;i<listSize;i++){
                  ExerciseItem exerciseItem=unitInfo.m_exerlist.get(i);
                  int indexText=i+1;
                  // Item ids are 1-based, so position 0 gets id 1, while the order keeps the list
                  // position.
                  menu.add(Menu.NONE, indexText,i, exerciseItem.title);
              }


              popupMenu.setOnMenuItemClickListener(new ExerMenuItemClickListener(this, 10));
              popupMenu.show();//显示菜单
    }
}
