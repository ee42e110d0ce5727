/*
 * One Parcelable creator class serves seventeen saved-state and data types, with kind, fixed at
 * construction, picking which type every method builds. createFromParcel and newArray switch on
 * the same kind values, so kind 3 means y0v_2 in both, and any value outside 0 to 15 falls to
 * LayoutState. The single-argument createFromParcel repeats the two-argument mapping with a null
 * class loader. Adding a type means adding the same case number to all three switches, or
 * restoring and array creation will disagree.
 */
package app.core;

import check.CheckState;

import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.appcompat.widget.Ilil_2;
import androidx.appcompat.widget.y0v_2;
import androidx.recyclerview.widget.u57e8u8096u5f41u7fc3u5c6bu8d9e;

import textfield.SmallUnitHolder;

import account.AppInfo;
import account.LoginState;

import app.nav.SavedState;

import behavior.BehaviorState;
import layout.LayoutState;
import panel.PanelState;
import savedstate.RootState;
import widget.WidgetState;

public final class SwitchingParcelCreator implements Parcelable.ClassLoaderCreator {
        /**
         * Final and never validated, so an unexpected value silently produces LayoutState instead
         * of failing.
         */
        public final int kind;

        public SwitchingParcelCreator(int i) {
            this.kind = i;
        }

        @Override
        public final Object createFromParcel(Parcel parcel, ClassLoader classLoader) {
            // The classLoader is passed through so nested parcelables inside each state resolve
            // against the caller's classes.
            switch (this.kind) {
                case 0:
                    return new BaseFragment(parcel, classLoader);
                case 1:
                    return new CheckState(parcel, classLoader);
                case 2:
                    return new PanelState(parcel, classLoader);
                case 3:
                    return new y0v_2(parcel, classLoader);
                case 4:
                    return new Ilil_2(parcel, classLoader);
                case 5:
                    return new androidx.fragment.app.O0oO8_2(parcel, classLoader);
                case 6:
                    return new u57e8u8096u5f41u7fc3u5c6bu8d9e(parcel, classLoader);
                case 7:
                    androidx.viewpager2.widget.Ii1lu4e28l_2 state;
                    // On API 24 and later the loader-aware constructor reads the state; below that
                    // only the single-argument constructor runs and the remaining fields are read
                    // here.
                    if (Build.VERSION.SDK_INT >= 24) {
                        state = new androidx.viewpager2.widget.Ii1lu4e28l_2(parcel, classLoader);
                    } else {
                        // Older platforms: read the fields by hand
                        state = new androidx.viewpager2.widget.Ii1lu4e28l_2(parcel);
                        // Parcel reads are positional, so the order int, int, parcelable must
                        // match the order the fields were written in; swapping them mixes up the
                        // values.
                        state.OOoO08 = parcel.readInt();
                        state.nfdnb = parcel.readInt();
                        // Passes null rather than classLoader, so on older platforms this nested
                        // parcelable resolves with the default loader.
                        state.麃幓谺鱟嵱裃犥姼 = parcel.readParcelable(null);
                    }
                    return state;
                case 8:
                    return new BehaviorState(parcel, classLoader);
                case 9:
                    return new SmallUnitHolder(parcel, classLoader);
                case 10:
                    // RootState carries no super state: the parcel must hold a null parcelable,
                    // which maps to the shared EMPTY instance, and anything else is rejected.
                    if (parcel.readParcelable(classLoader) == null) {
                        return RootState.EMPTY;
                    }
                    throw new IllegalStateException("superState must be null");
                case 11:
                    return new SavedState(parcel, classLoader);
                case 12:
                    return new WidgetState(parcel, classLoader);
                case 13:
                    return new AppInfo(parcel, classLoader);
                case 14:
                    return new LoginState(parcel, classLoader);
                case 15:
                    return new info.AppInfo(parcel, classLoader);
                // Catches every kind above 15 and any negative kind.
                default:
                    return new LayoutState(parcel, classLoader);
            }
        }

        @Override
        public final Object[] newArray(int i) {
            switch (this.kind) {
                case 0:
                    return new BaseFragment[i];
                case 1:
                    return new CheckState[i];
                case 2:
                    return new PanelState[i];
                case 3:
                    return new y0v_2[i];
                case 4:
                    return new Ilil_2[i];
                case 5:
                    return new androidx.fragment.app.O0oO8_2[i];
                case 6:
                    return new u57e8u8096u5f41u7fc3u5c6bu8d9e[i];
                case 7:
                    // Matches kind 7 whatever the API level, since both restore branches build the
                    // same type.
                    return new androidx.viewpager2.widget.Ii1lu4e28l_2[i];
                case 8:
                    return new BehaviorState[i];
                case 9:
                    return new SmallUnitHolder[i];
                case 10:
                    // Builds RootState arrays even though createFromParcel only ever returns EMPTY
                    // for kind 10.
                    return new RootState[i];
                case 11:
                    return new SavedState[i];
                case 12:
                    return new WidgetState[i];
                case 13:
                    return new AppInfo[i];
                case 14:
                    return new LoginState[i];
                case 15:
                    return new info.AppInfo[i];
                default:
                    return new LayoutState[i];
            }
        }

        @Override
        public final Object createFromParcel(Parcel parcel) {
            switch (this.kind) {
                case 0:
                    return new BaseFragment(parcel, null);
                case 1:
                    return new CheckState(parcel, null);
                case 2:
                    return new PanelState(parcel, null);
                case 3:
                    return new y0v_2(parcel, null);
                case 4:
                    return new Ilil_2(parcel, null);
                case 5:
                    return new androidx.fragment.app.O0oO8_2(parcel, null);
                case 6:
                    return new u57e8u8096u5f41u7fc3u5c6bu8d9e(parcel, null);
                case 7:
                    androidx.viewpager2.widget.Ii1lu4e28l_2 state;
                    if (Build.VERSION.SDK_INT >= 24) {
                        state = new androidx.viewpager2.widget.Ii1lu4e28l_2(parcel, null);
                    } else {
                        // Older platforms: read the fields by hand
                        state = new androidx.viewpager2.widget.Ii1lu4e28l_2(parcel);
                        state.OOoO08 = parcel.readInt();
                        state.nfdnb = parcel.readInt();
                        state.麃幓谺鱟嵱裃犥姼 = parcel.readParcelable(null);
                    }
                    return state;
                case 8:
                    return new BehaviorState(parcel, null);
                case 9:
                    return new SmallUnitHolder(parcel, null);
                case 10:
                    // Same null-super-state rule as kind 10 above, read without a loader.
                    if (parcel.readParcelable(null) == null) {
                        return RootState.EMPTY;
                    }
                    throw new IllegalStateException("superState must be null");
                case 11:
                    return new SavedState(parcel, null);
                case 12:
                    return new WidgetState(parcel, null);
                case 13:
                    return new AppInfo(parcel, null);
                case 14:
                    return new LoginState(parcel, null);
                case 15:
                    return new info.AppInfo(parcel, null);
                default:
                    return new LayoutState(parcel, null);
            }
        }
    }
