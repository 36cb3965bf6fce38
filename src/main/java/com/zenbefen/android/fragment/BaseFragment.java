/*
 * Empty common base for the app's fragments.
 */
package com.zenbefen.android.fragment;

import androidx.fragment.app.Fragment;

public class BaseFragment extends Fragment {

}
