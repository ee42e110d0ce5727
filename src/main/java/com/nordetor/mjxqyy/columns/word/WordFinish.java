/*
 * Shows the end-of-study summary for the current unit: its title, right rate, wrong count, a pass
 * or fail animation, and four rows of five stars for read, write, use and total scores.
 * onViewCreated binds the views and listeners, then starts ScoreAnimTimer. Each timer tick lights
 * one score tier through the applyTier methods, and onFinish applies every tier again so the final
 * state is complete. The bottom buttons lead to unit selection, the next unit or home. The menu
 * lists the unit's words and reopens study at the chosen one by setting unitInfo.StudyingIndex.
 */
package com.nordetor.mjxqyy.columns.word;

import app.base.ui.NoPermissionDialog;
import app.base.ui.fragment.BaseFragment;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.application.MainApp;
import com.nordetor.mjxqyy.userdata.BookInfo;
import com.nordetor.mjxqyy.userdata.WordData;
import com.nordetor.mjxqyy.utilitis.GifView;

import java.util.ArrayList;

public class WordFinish extends BaseFragment {
  /**
   * Read once, when the fragment instance is created. If MainApp.bookInfo.m_CurrentUnit changes
   * later, as the next-unit button does, this instance keeps showing the old unit.
   */
  public final BookInfo.UnitInfo unitInfo = MainApp.bookInfo.m_CurrentUnit;
  public final ArrayList<WordData> wordList = unitInfo.m_wordlist;
  public ImageView readStar1;
  public ImageView readStar2;
  public ImageView readStar3;
  public ImageView readStar4;
  public ImageView readStar5;

  public ImageView writeStar1;
  public ImageView writeStar2;
  public ImageView writeStar3;
  public ImageView writeStar4;
  public ImageView writeStar5;

  public ImageView useStar1;
  public ImageView useStar2;
  public ImageView useStar3;
  public ImageView useStar4;
  public ImageView useStar5;

  public ImageView totalStar1;
  public ImageView totalStar2;
  public ImageView totalStar3;
  public ImageView totalStar4;
  public ImageView totalStar5;

  public Button prevButton;
  public Button nextButton;

  /**
   * Kept in a field so onDestroyView can cancel it.
   */
  public ScoreAnimTimer scoreTimer;
  /**
   * Counts timer ticks. Values 1 to 5 select a tier, and any later tick matches no case and does
   * nothing.
   */
  public int animStep;

  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    pageName = "WordFinish";
    return inflater.inflate(R.layout.fragment_wordfinish, container, false);
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();

    // Stops further ticks once the views are gone. Otherwise a tick could still run applyTier
    // against views that belong to the destroyed layout.
    if (scoreTimer != null)
      scoreTimer.cancel();
  }

  /**
   * Each applyTier method only raises the matching star to image level 1 and never lowers one, so
   * calling it again is harmless. Thresholds are strict. For example, read 55, write 40 and use 70
   * light all three row stars here, and the total star too, since 165 > 90. A score of exactly 30
   * lights nothing.
   */
  public static void applyTier30(WordFinish self, boolean animate) {
    if (self.unitInfo.readscore > 30)
      self.readStar1.setImageLevel(1);

    if (self.unitInfo.writescore > 30)
      self.writeStar1.setImageLevel(1);

    if (self.unitInfo.usescore > 30)
      self.useStar1.setImageLevel(1);

    // The total row uses three times the per-row threshold, applied to the sum of the three
    // scores.
    if (self.unitInfo.readscore + self.unitInfo.writescore +
        self.unitInfo.usescore > 90)
      self.totalStar1.setImageLevel(1);

    // The callback fires when at least one single score passes this tier. The total sum alone
    // never triggers it.
    if (animate) {
      if (self.unitInfo.readscore > 30 ||
          self.unitInfo.writescore > 30 ||
          self.unitInfo.usescore > 30)
        self.activity.onStarEarned();
    }
  }

  public static void applyTier50(WordFinish self, boolean animate) {
    if (self.unitInfo.readscore > 50)
      self.readStar2.setImageLevel(1);

    if (self.unitInfo.writescore > 50)
      self.writeStar2.setImageLevel(1);

    if (self.unitInfo.usescore > 50)
      self.useStar2.setImageLevel(1);

    // With the 55/40/70 example, 165 > 150 lights totalStar2. At the next tier, 165 is not > 180,
    // so totalStar3 stays off.
    if (self.unitInfo.readscore + self.unitInfo.writescore +
        self.unitInfo.usescore > 150)
      self.totalStar2.setImageLevel(1);

    if (animate) {
      if (self.unitInfo.readscore > 50 ||
          self.unitInfo.writescore > 50 ||
          self.unitInfo.usescore > 50)
        self.activity.onStarEarned();
    }
  }

  public static void applyTier60(WordFinish self, boolean animate) {
    if (self.unitInfo.readscore > 60)
      self.readStar3.setImageLevel(1);

    if (self.unitInfo.writescore > 60)
      self.writeStar3.setImageLevel(1);

    if (self.unitInfo.usescore > 60)
      self.useStar3.setImageLevel(1);

    if (self.unitInfo.readscore + self.unitInfo.writescore +
        self.unitInfo.usescore > 180)
      self.totalStar3.setImageLevel(1);

    if (animate) {
      if (self.unitInfo.readscore > 60 ||
          self.unitInfo.writescore > 60 ||
          self.unitInfo.usescore > 60)
        self.activity.onStarEarned();
    }
  }

  public static void applyTier80(WordFinish self, boolean animate) {
    if (self.unitInfo.readscore > 80)
      self.readStar4.setImageLevel(1);

    if (self.unitInfo.writescore > 80)
      self.writeStar4.setImageLevel(1);

    if (self.unitInfo.usescore > 80)
      self.useStar4.setImageLevel(1);

    if (self.unitInfo.readscore + self.unitInfo.writescore +
        self.unitInfo.usescore > 240)
      self.totalStar4.setImageLevel(1);

    if (animate) {
      if (self.unitInfo.readscore > 80 ||
          self.unitInfo.writescore > 80 ||
          self.unitInfo.usescore > 80)
        self.activity.onStarEarned();
    }
  }

  public static void applyTier90(WordFinish self, boolean animate) {
    if (self.unitInfo.readscore > 90)
      self.readStar5.setImageLevel(1);

    if (self.unitInfo.writescore > 90)
      self.writeStar5.setImageLevel(1);

    if (self.unitInfo.usescore > 90)
      self.useStar5.setImageLevel(1);

    if (self.unitInfo.readscore + self.unitInfo.writescore +
        self.unitInfo.usescore > 270)
      self.totalStar5.setImageLevel(1);

    if (animate) {
      if (self.unitInfo.readscore > 90 ||
          self.unitInfo.writescore > 90 ||
          self.unitInfo.usescore > 90)
        self.activity.onStarEarned();
    }
  }

  /**
   * Created in onViewCreated with 4200 ms total and an 800 ms step. The interval spaces the tiers
   * out as a visible animation.
   */
  public class ScoreAnimTimer extends CountDownTimer {
    public ScoreAnimTimer(long total, long step) {
      super(total, step);
    }

    // Lights one tier of stars per tick.
    @Override
    public void onTick(long millisUntilFinished) {
      // Returns early if the activity is closing or the first star of any row was never bound.
      // Both cases leave nothing to update.
      if (activity.isFinishing() ||
          readStar1 == null ||
          writeStar1 == null ||
          useStar1 == null ||
          totalStar1 == null)
        return;

      animStep += 1;
      switch (animStep) {
        case 1:
          applyTier30(WordFinish.this, true);
          break;
        case 2:
          applyTier50(WordFinish.this, true);
          break;
        case 3:
          applyTier60(WordFinish.this, true);
          break;
        case 4:
          applyTier80(WordFinish.this, true);
          break;
        case 5:
          applyTier90(WordFinish.this, true);
          break;
      }
    }

    @Override
    public void onFinish() {
      if (destroyed ||
          activity.isFinishing() ||
          readStar1 == null ||
          writeStar1 == null ||
          useStar1 == null ||
          totalStar1 == null)
        return;

      // Reapplies all five tiers without the onStarEarned callback. Stars missed by the ticks are
      // still lit, and stars already lit are not announced twice.
      applyTier30(WordFinish.this, false);
      applyTier50(WordFinish.this, false);
      applyTier60(WordFinish.this, false);
      applyTier80(WordFinish.this, false);
      applyTier90(WordFinish.this, false);
    }
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    activity.setPageTitle(unitInfo.unitname, "单词学习结束");

    // Resets an index that has run past the end of the word list to 0. This keeps a later return
    // to word study inside the list. An empty list also resets it to 0.
    if (unitInfo.StudyingIndex >= wordList.size())
      unitInfo.StudyingIndex = 0;

    TextView tvTitle = rootView.findViewById(R.id.tvTitle);
    TextView tvWord = rootView.findViewById(R.id.tvWorden);
    prevButton = rootView.findViewById(R.id.btPre);
    nextButton = rootView.findViewById(R.id.btNxt);
    TextView tvRightRate = rootView.findViewById(R.id.tvRightrate);
    TextView tvWrongCount = rootView.findViewById(R.id.tvWrongCount);

    readStar1 = rootView.findViewById(R.id.ivRead1);
    readStar2 = rootView.findViewById(R.id.ivRead2);
    readStar3 = rootView.findViewById(R.id.ivRead3);
    readStar4 = rootView.findViewById(R.id.ivRead4);
    readStar5 = rootView.findViewById(R.id.ivRead5);

    writeStar1 = rootView.findViewById(R.id.ivWrite1);
    writeStar2 = rootView.findViewById(R.id.ivWrite2);
    writeStar3 = rootView.findViewById(R.id.ivWrite3);
    writeStar4 = rootView.findViewById(R.id.ivWrite4);
    writeStar5 = rootView.findViewById(R.id.ivWrite5);

    useStar1 = rootView.findViewById(R.id.ivUse1);
    useStar2 = rootView.findViewById(R.id.ivUse2);
    useStar3 = rootView.findViewById(R.id.ivUse3);
    useStar4 = rootView.findViewById(R.id.ivUse4);
    useStar5 = rootView.findViewById(R.id.ivUse5);

    totalStar1 = rootView.findViewById(R.id.ivTotal1);
    totalStar2 = rootView.findViewById(R.id.ivTotal2);
    totalStar3 = rootView.findViewById(R.id.ivTotal3);
    totalStar4 = rootView.findViewById(R.id.ivTotal4);
    totalStar5 = rootView.findViewById(R.id.ivTotal5);

    GifView gifPass = rootView.findViewById(R.id.ivPass);

    // Pass needs a combined score above 180, the same cut as the third total star. For example,
    // 165 shows the fail animation.
    if (unitInfo.readscore + unitInfo.writescore +
        unitInfo.usescore > 180)
      gifPass.setMovieResource(R.drawable.animate_pass);
    else
      gifPass.setMovieResource(R.drawable.animate_fail);

    rootView.findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        activity.prepareAction();
        // The -100 unit id sends the back arrow to R.id.id_wordbook. Every other unit goes to
        // R.id.id_wordlist.
        activity.navController.navigate(unitInfo._id == -100 ? R.id.id_wordbook : R.id.id_wordlist);
      }
    });

    rootView.findViewById(R.id.ivMenu).setOnClickListener(new WordMenuClickListener());

    tvTitle.setText(unitInfo.fullName);
    tvWord.setText("恭喜完成本单元！");

    tvRightRate.setText(unitInfo.wordrightrate);
    tvWrongCount.setText(String.valueOf(unitInfo.wordwrongcount));

    // The next-unit label is used only when the studying list exists and the current index is not
    // its last position. Otherwise the button shows "返回首页" and leaves its visibility as the layout
    // sets it.
    if (MainApp.bookInfo.m_Studyingunitlist != null &&
        MainApp.bookInfo.m_StudyingUnitIndex < MainApp.bookInfo.m_Studyingunitlist.size() - 1)
    {
      nextButton.setVisibility(View.VISIBLE);
      nextButton.setText("下一单元");
    }
    else
      nextButton.setText("返回首页");
    prevButton.setVisibility(View.VISIBLE);
    prevButton.setText("选择单元");

    // One listener serves both buttons and tells them apart by comparing the clicked view.
    NavButtonClickListener listener = new NavButtonClickListener();
    prevButton.setOnClickListener(listener);
    nextButton.setOnClickListener(listener);

    // Resets the step count before starting, so the first tick always applies tier 30.
    animStep = 0;
    scoreTimer = new ScoreAnimTimer(4200, 800);
    scoreTimer.start();
  }

  public class NavButtonClickListener implements View.OnClickListener
  {
    @Override
    public void onClick(View v) {
      if (v == prevButton) {
        activity.prepareAction();

        // The prev button is always labeled "选择单元" in onViewCreated, so it leads to
        // R.id.id_wordunit. The home branch is taken only if the label equals "返回首页".
        if (!prevButton.getText().equals("返回首页"))
          activity.navController.navigate(R.id.id_wordunit);
        else
          activity.navController.navigate(R.id.id_home);
      }
      else if (v == nextButton) {
        // The action is chosen by the button's current label, as set in onViewCreated.
        if (nextButton.getText().equals("下一单元")) {
          // Rechecks the bounds at click time before reading the following unit. This avoids an
          // out-of-range get if the studying list or index changed after the label was set.
          if (MainApp.bookInfo.m_Studyingunitlist == null ||
              MainApp.bookInfo.m_StudyingUnitIndex >= MainApp.bookInfo.m_Studyingunitlist.size() - 1)
            return;

          BookInfo.UnitInfo ui = MainApp.bookInfo.m_Studyingunitlist.get(MainApp.bookInfo.m_StudyingUnitIndex + 1);
          if (ui == null)
            return;

          // A unit with userType zero or below shows NoPermissionDialog. The current unit and
          // index stay unchanged.
          if (ui.userType <= 0) {
            NoPermissionDialog dialog = new NoPermissionDialog(activity);
            dialog.display();
            return;
          }

          activity.prepareAction();

          // The index and current unit are updated before navigating. The word list screen then
          // reads the new unit from MainApp.bookInfo.
          MainApp.bookInfo.m_StudyingUnitIndex += 1;
          MainApp.bookInfo.m_CurrentUnit = ui;
          activity.navController.navigate(R.id.id_wordlist);
        }
        else if (nextButton.getText().equals("返回首页"))
          activity.navController.navigate(R.id.id_home);

      }
    }
  }

  public class WordMenuClickListener implements View.OnClickListener
  {
    @Override
    public void onClick(View v) {
      // Returns without a menu when wordList is null. An empty list still shows an empty popup.
      if (wordList == null)
        return;

      activity.prepareAction();

      PopupMenu popup = new PopupMenu(activity, v);
      Menu menu = popup.getMenu();
      // Menu ids are index + 1, which keeps each id distinct from Menu.NONE (0). The order
      // argument keeps the list order. For example, the third word gets id 3.
      for (int i = 0, c = wordList.size(); i < c; i++) {
        WordData wd = wordList.get(i);
        menu.add(0, i + 1, i, wd.worden);
      }
      popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
          activity.prepareAction();
          // Undoes the +1 offset, so the third word (id 3) sets StudyingIndex to 2 before
          // R.id.id_wordmain opens.
          unitInfo.StudyingIndex = item.getItemId() - 1;
          activity.navController.navigate(R.id.id_wordmain);
          return true;
        }
      });

      popup.show();
    }
  }
}
