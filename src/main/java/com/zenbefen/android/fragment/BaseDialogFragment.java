/*
 * Empty common base for the app's dialog fragments.
 */
package com.zenbefen.android.fragment;

import androidx.fragment.app.DialogFragment;

public class BaseDialogFragment extends DialogFragment {

}
