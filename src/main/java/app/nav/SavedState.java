/*
 * Parcelable view state that adds one Bundle to what SavedStateBase stores; writeToParcel writes
 * the base fields and then the bundle, and the Parcel constructor reads them back in that same
 * order.
 */
package app.nav;

import app.core.SwitchingParcelCreator;
import app.view.SavedStateBase;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

// 继承自SavedStateBase，实现Parcelable接口
public final class SavedState extends SavedStateBase {
    // 创建者对象，用于从 Parcel 对象中创建实例
    public static final Parcelable.Creator<SavedState> CREATOR = new SwitchingParcelCreator(11);

    // 用于保存状态的 Bundle 对象
    public Bundle bundle;

    // 构造函数，接受 Parcel 对象中的数据
    public SavedState(Parcel parcel, ClassLoader classLoader) {
        super(parcel, classLoader);
        this.bundle = parcel.readBundle(classLoader);
    }

    // 写入数据到 Parcel 对象
    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);
        parcel.writeBundle(this.bundle);
    }

    // 构造函数，调用父类的构造函数
    public SavedState(Parcelable parcelable) {
        // This constructor leaves bundle null; writeBundle accepts null.
        super(parcelable);
    }
}
