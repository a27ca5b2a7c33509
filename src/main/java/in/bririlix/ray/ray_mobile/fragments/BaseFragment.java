/*
 * Subclasses name the layout for the stub and receive the inflated view together with the saved
 * state captured in onCreateView. Three triggers can inflate the stub: view creation, a true
 * visible hint, and resume. The stubInflated flag makes sure it is inflated at most once per view.
 * onDestroyView resets both fields, so a recreated view inflates again.
 */
package in.bririlix.ray.ray_mobile.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import androidx.fragment.app.Fragment;

import in.bririlix.ray.ray_mobile.R;

// A fragment that inflates its real layout (a ViewStub) only once it is visible to the user:
// on setUserVisibleHint(true) when hosted in a ViewPager, or as soon as its view exists when shown directly.
public abstract class BaseFragment extends Fragment {

    private ViewStub viewStub;
    /**
     * A ViewStub can be inflated only once, because it removes itself from its parent when it
     * inflates, so this flag guards every trigger.
     */
    private boolean stubInflated = false;
    private Bundle savedState;

    protected abstract int getViewStubLayoutResource();

    protected abstract void onCreateViewAfterViewStubInflated(View inflatedView, Bundle savedInstanceState);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_base_viewstub, container, false);
        viewStub = view.findViewById(R.id.fragment_viewstub);
        viewStub.setLayoutResource(getViewStubLayoutResource());
        // The view is new, so the flag is reset and the saved state is kept for the deferred
        // callback.
        stubInflated = false;
        savedState = savedInstanceState;
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getUserVisibleHint()) {
            inflateViewStub();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint can arrive before onCreateView. The stub is then null and nothing happens, and
        // onViewCreated inflates it later once the hint is true.
        if (isVisibleToUser) {
            inflateViewStub();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getUserVisibleHint()) {
            inflateViewStub();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the destroyed view's stub makes any later hint or resume a no-op until a new
        // view is created.
        viewStub = null;
        stubInflated = false;
    }

    private void inflateViewStub() {
        if (viewStub == null || stubInflated) {
            return;
        }
        // The flag is set before inflating, so a trigger re-entered during the subclass callback
        // cannot inflate a second time.
        stubInflated = true;
        View inflatedView = viewStub.inflate();
        onCreateViewAfterViewStubInflated(inflatedView, savedState);
    }
}
