/*
 * Fragment base that forwards view creation to doCreateView and offers shortcuts into the hosting
 * activity.
 */
package yo.lib.android;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle state) {
        return doCreateView(inflater, parent, state);
    }

    public abstract View doCreateView(LayoutInflater inflater, ViewGroup parent, Bundle state);

    public Intent getIntent() {
        // Both shortcuts go through getActivity, so the fragment must be attached; findView
        // searches the whole activity layout, not only this fragment's view.
        return getActivity().getIntent();
    }

    public View findView(int id) {
        return getActivity().findViewById(id);
    }
}
