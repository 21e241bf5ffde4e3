/*
 * A Function0 whose kind picks between setting the HA media photo source through DialogPickers and
 * passing a new d1.i_2, built from the three stored values and the constant 1, to host.d.execute.
 * The stored values are typed Object and cast per kind.
 */
package com.qualario.Dashie.halite.sidebar;

import android.widget.TextView;

import com.qualario.Dashie.halite.screensaver.ScreensaverPreferences;

public final class FolderPickerSupplier implements kotlin.jvm.functions.Function0 {
    public final int kind;

    public FolderPickerSupplier(Object obj, Object obj2, Object obj3, int i) {
        this.kind = i;
        this.first = obj;
        this.second = obj2;
        this.third = obj3;
    }

    public final Object first;

    public final Object second;

    public final Object third;

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return DialogPickers.setPhotoSourceHaMedia((ScreensaverPreferences) this.first, (TextView) this.second, (TextView) this.third);
            default:
                d1.j_2 host = (d1.j_2) this.first;
                d1.k_2 request = (d1.k_2) this.second;
                String str = (String) this.third;
                host.d.execute(new d1.i_2(host, request, str, 1));
                // This branch always yields Unit, so nothing produced by the executed work comes
                // back through this return value.
                return kotlin.Unit.INSTANCE;
        }
    }
}
