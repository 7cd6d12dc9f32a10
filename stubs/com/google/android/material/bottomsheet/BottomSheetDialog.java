/* Stand-in for Material Components' BottomSheetDialog: a platform Dialog shown at the bottom of the screen. */
package com.google.android.material.bottomsheet;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;

public class BottomSheetDialog extends Dialog {

    public BottomSheetDialog(Context context) {
        super(context);
        // Only sets bottom gravity, and Material's drag-to-dismiss sheet behaviour is absent here.
        getWindow().setGravity(Gravity.BOTTOM);
    }
}
