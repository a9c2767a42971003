/*
 * Builds its content in code as a FrameLayout with a fixed id, which serves as the container for
 * child fragments. The grid is added only when the container is empty. The fragment listens on the
 * event bus from onViewCreated to onDestroyView, and every child it shows gets the tab's current
 * user-visible hint.
 */
package com.yf.smart.weloopx.module.device.bigfeature;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.squareup.otto.Subscribe;
import com.yf.lib.event.EventBus;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.app.BaseFragment;
import com.yf.smart.weloopx.event.ReplaceFragmentEvent;

/**
 * The device tab of the main screen: holds the feature grid (BigFeatureFragment) as its child and
 * passes it the tab's visibility. A key on the tab (ReplaceFragmentEvent, "" for the grid) brings
 * the grid back in place of whatever the tab shows.
 */
public class DeviceFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout content = new FrameLayout(inflater.getContext());
        // Child transactions need a container id; without setId the replace in showGrid would find
        // no view to put the grid in.
        content.setId(R.id.device_content);
        return content;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // After recreation the child fragment manager restores the previous child, so adding a
        // grid then would stack two.
        if (getChildFragmentManager().findFragmentById(R.id.device_content) == null) {
            showGrid();
        }
        EventBus.getInstance().register(this);
    }

    @Override
    public void onDestroyView() {
        // Unregistering first means the bus stops calling onReplaceFragment before the container
        // view goes away.
        EventBus.getInstance().unregister(this);
        super.onDestroyView();
    }

    private void showGrid() {
        BigFeatureFragment grid = new BigFeatureFragment();
        // A new grid takes the tab's current hint, since setUserVisibleHint only reaches a child
        // that already exists.
        grid.setUserVisibleHint(getUserVisibleHint());
        getChildFragmentManager().beginTransaction().replace(R.id.device_content, grid).commit();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The child fragment manager is used only once the fragment is added; a hint set earlier
        // reaches the grid through showGrid.
        if (isAdded()) {
            Fragment child = getChildFragmentManager().findFragmentById(R.id.device_content);
            if (child != null) {
                child.setUserVisibleHint(isVisibleToUser);
            }
        }
    }

    @Subscribe
    public void onReplaceFragment(ReplaceFragmentEvent event) {
        // The event's content is not read, so any ReplaceFragmentEvent brings the grid back; when
        // the grid is already showing, nothing changes.
        runIfActive(() -> {
            if (!(getChildFragmentManager().findFragmentById(R.id.device_content) instanceof BigFeatureFragment)) {
                showGrid();
            }
        });
    }
}
