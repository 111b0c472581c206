package com.dralatix.qmactivity;

import androidx.fragment.app.Fragment;

/**
 * The app's base fragment.
 */
public class QMFragment extends Fragment {
}
