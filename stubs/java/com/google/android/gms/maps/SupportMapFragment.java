// Stand-in for the Google Maps SDK here: the map is a renderer that cannot run without Google Play services, so this keeps the map state in memory.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/**
 * A fragment whose view is a plain light grey map surface. Its GoogleMap is made with the view;
 * getMapAsync answers on a later pass of the main thread, once the view exists, and the map
 * reports itself loaded after that.
 */
public class SupportMapFragment extends Fragment {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<OnMapReadyCallback> waiting = new ArrayList<>();
    private GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout view = new FrameLayout(inflater.getContext());
        view.setBackgroundColor(0xFFE5E3DF);
        map = new GoogleMap(view, handler);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final GoogleMap created = map;
        handler.post(this::deliverMap);
        handler.post(created::onLoaded);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        handler.removeCallbacksAndMessages(null);
        if (map != null) map.release();
        map = null;
    }

    /**
     * There is no main-thread check here, where the SDK's getMapAsync throws IllegalStateException
     * off the main thread.
     */
    public void getMapAsync(OnMapReadyCallback callback) {
        waiting.add(callback);
        if (map != null && getView() != null) handler.post(this::deliverMap);
    }

    private void deliverMap() {
        if (map == null) return;
        List<OnMapReadyCallback> callbacks = new ArrayList<>(waiting);
        waiting.clear();
        for (OnMapReadyCallback callback : callbacks) {
            callback.onMapReady(map);
        }
    }
}
