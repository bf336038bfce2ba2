package com.lorlania.kangxi.dialog;

import android.widget.PopupWindow;

/**
 * The service tab's choice between mail and call; the tab declares it and uses
 * ServiceDialogActivity in its place.
 */
public class SelectEmailOrPhonePopupWindow extends PopupWindow {
}
