/*
 * Subclass of the support-library Fragment that adds no members of its own.
 */
package com.jalleto.earthnanny.ui.fragment.base;

import android.support.v4.app.Fragment;

public class BaseFragment  extends Fragment {
}
