/*
 * Callbacks for the two buttons of ViewUtil.showAlertDialog.
 */
package com.zalvelor.sportdv.view;

public interface MyDialogInterface {
    void onPositiveButtonClick();

    void onNegativeButtonClick();
}
