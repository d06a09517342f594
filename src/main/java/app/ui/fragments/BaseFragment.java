package app.ui.fragments;

import androidx.fragment.app.Fragment;

/**
 * Base fragment class
 * There is nothing here, it only serves as a base class to the other ones
 */
public class BaseFragment extends Fragment {
}
