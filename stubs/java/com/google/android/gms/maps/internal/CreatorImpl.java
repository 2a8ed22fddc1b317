/*
 * Stand-in for the Google Maps engine, written for this build. play-services-maps (served, on the
 * class path) draws nothing itself: it loads its engine, the class
 * com.google.android.gms.maps.internal.CreatorImpl, from Google Play services on the device. Under
 * Robolectric there is no such engine, so this is a plain stand-in that lets the app's map screens
 * run: maps are empty views; markers, camera moves and listeners are kept as values and nothing is
 * drawn. It is only reached where Google Play services is reported available.
 *
 * The engine's interfaces are play-services-maps' own (some with shortened names); every call is
 * answered by one handler from the called method's return type. MAPS holds the maps made, newest
 * last, so a caller can see their markers as a user would see them on the screen.
 */
package com.google.android.gms.maps.internal;

import android.content.Context;
import android.graphics.Point;
import android.os.Binder;
import android.os.Handler;
import android.os.IInterface;
import android.os.Looper;
import android.widget.FrameLayout;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class CreatorImpl extends Binder {

    /** The maps made by this engine, newest last. */
    public static final List<MapState> MAPS = new CopyOnWriteArrayList<>();

    private static final AtomicInteger IDS = new AtomicInteger();

    /** One map: its markers (not removed ones), the last camera target and its listeners. */
    public static class MapState {
        public final List<MarkerState> markers = new CopyOnWriteArrayList<>();
        public final Map<String, Object> listeners = new ConcurrentHashMap<>();
        public volatile LatLng cameraTarget = new LatLng(0, 0);
        public volatile float zoom = 2;

        /** The positions of the markers shown now. */
        public List<LatLng> markerPositions() {
            List<LatLng> positions = new ArrayList<>();
            for (MarkerState marker : markers) {
                if (marker.visible) positions.add(marker.position);
            }
            return positions;
        }
    }

    /** One marker. */
    public static class MarkerState {
        public final String id = "m" + IDS.incrementAndGet();
        public volatile LatLng position;
        public volatile String title;
        public volatile String snippet;
        public volatile boolean visible = true;
        Object delegate;
    }

    @Override
    public IInterface queryLocalInterface(String descriptor) {
        // Any descriptor gets an engine here. Binder.queryLocalInterface returns the local
        // interface only for a matching descriptor and null otherwise.
        return (IInterface) proxy(zze.class, new Engine(null, null));
    }

    @SuppressWarnings("unchecked")
    static <T> T proxy(Class<T> type, InvocationHandler handler) {
        return (T) Proxy.newProxyInstance(CreatorImpl.class.getClassLoader(), new Class<?>[]{type}, handler);
    }

    /** Answers every engine call; map and marker hold the state of the object it stands for. */
    static class Engine implements InvocationHandler {
        private final MapState map;
        private final MarkerState marker;
        private Context context;

        Engine(MapState map, MarkerState marker) {
            this.map = map;
            this.marker = marker;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) {
            String name = method.getName();
            Class<?> type = method.getReturnType();
            int count = args == null ? 0 : args.length;
            switch (name) {
                case "equals":
                    return proxy == args[0];
                case "hashCode":
                    return System.identityHashCode(proxy);
                case "toString":
                    return "maps engine stand-in";
                case "asBinder":
                    return new Binder();
                default:
                    break;
            }
            if (marker != null) {
                return onMarker(proxy, name, type, args);
            }
            if (map != null) {
                Object answer = onMap(name, args);
                if (answer != NONE) return answer;
            }
            // Each call that yields a map, getMapAsync included, makes and records a new MapState.
            // The real engine gives one view the same map every time.
            if (type == IGoogleMapDelegate.class) {
                return newMap();
            }
            if (name.equals("getMapAsync") && count == 1) {
                Object callback = args[0];
                IGoogleMapDelegate delegate = newMap();
                new Handler(Looper.getMainLooper()).post(() -> call(callback, delegate));
                return null;
            }
            if (name.equals("onCreateView")) {
                Object inflater = ObjectWrapper.unwrap((IObjectWrapper) args[0]);
                Context viewContext = inflater instanceof android.view.LayoutInflater
                        ? ((android.view.LayoutInflater) inflater).getContext() : context;
                return ObjectWrapper.wrap(new FrameLayout(viewContext));
            }
            if (name.equals("zzc") && count == 1 && args[0] instanceof IObjectWrapper) {
                Engine fragment = new Engine(null, null);
                Object activity = ObjectWrapper.unwrap((IObjectWrapper) args[0]);
                fragment.context = activity instanceof Context ? (Context) activity : null;
                return proxy(type, fragment);
            }
            return answer(type);
        }

        private static final Object NONE = new Object();

        private IGoogleMapDelegate newMap() {
            MapState state = new MapState();
            MAPS.add(state);
            return proxy(IGoogleMapDelegate.class, new Engine(state, null));
        }

        private Object onMap(String name, Object[] args) {
            switch (name) {
                case "addMarker": {
                    MarkerOptions options = (MarkerOptions) args[0];
                    MarkerState state = new MarkerState();
                    state.position = options.getPosition();
                    state.title = options.getTitle();
                    state.snippet = options.getSnippet();
                    state.visible = options.isVisible();
                    state.delegate = proxy(com.google.android.gms.internal.maps.zzt.class, new Engine(map, state));
                    map.markers.add(state);
                    return state.delegate;
                }
                case "clear":
                    map.markers.clear();
                    return null;
                case "getCameraPosition":
                    return new CameraPosition(map.cameraTarget, map.zoom, 0, 0);
                case "getMaxZoomLevel":
                    return 21f;
                case "getMinZoomLevel":
                    return 2f;
                case "getProjection":
                    return proxy(IProjectionDelegate.class, new Engine(null, null));
                // The camera update is ignored, so getCameraPosition keeps reporting target 0,0 at
                // zoom 2, unlike a real map, whose camera moves.
                case "moveCamera":
                case "animateCamera":
                    return null;
                // onFinish is posted at once with no animation and onCancel is never called. A
                // real map calls onFinish when the animation ends.
                case "animateCameraWithCallback":
                case "animateCameraWithDurationAndCallback": {
                    Object callback = args[args.length - 1];
                    if (callback != null) {
                        new Handler(Looper.getMainLooper()).post(() -> callNamed(callback, "onFinish"));
                    }
                    return null;
                }
                default:
                    if (name.startsWith("setOn") && args != null && args.length == 1) {
                        if (args[0] == null) map.listeners.remove(name);
                        else map.listeners.put(name, args[0]);
                        return null;
                    }
                    return NONE;
            }
        }

        private Object onMarker(Object proxy, String name, Class<?> type, Object[] args) {
            switch (name) {
                case "remove":
                    map.markers.remove(marker);
                    return null;
                case "getId":
                    return marker.id;
                case "setPosition":
                    marker.position = (LatLng) args[0];
                    return null;
                case "getPosition":
                    return marker.position;
                case "setTitle":
                    marker.title = (String) args[0];
                    return null;
                case "getTitle":
                    return marker.title;
                case "setSnippet":
                    marker.snippet = (String) args[0];
                    return null;
                case "getSnippet":
                    return marker.snippet;
                case "setVisible":
                    marker.visible = (Boolean) args[0];
                    return null;
                case "isVisible":
                    return marker.visible;
                default:
                    if (type == boolean.class && args != null && args.length == 1) {
                        return proxy == args[0];
                    }
                    if (type == int.class && (args == null || args.length == 0)) {
                        return System.identityHashCode(proxy);
                    }
                    return answer(type);
            }
        }

        /**
         * Unhandled calls, the projection's included, get fixed answers whatever the camera.
         * IObjectWrapper results wrap a Point at 0,0, LatLng results are 0,0 and the visible
         * region spans latitudes -85 to 85 and nearly all longitudes. A real projection computes
         * these from the camera.
         */
        private static Object answer(Class<?> type) {
            if (type == void.class) return null;
            if (type == boolean.class) return false;
            if (type == int.class) return 0;
            if (type == float.class) return 0f;
            if (type == double.class) return 0d;
            if (type == long.class) return 0L;
            if (type == String.class) return "";
            if (type == IObjectWrapper.class) return ObjectWrapper.wrap(new Point());
            if (type == LatLng.class) return new LatLng(0, 0);
            if (type == VisibleRegion.class) {
                LatLng southWest = new LatLng(-85, -180);
                LatLng northEast = new LatLng(85, 179.99);
                return new VisibleRegion(new LatLng(-85, -180), new LatLng(85, -180),
                        new LatLng(-85, 179.99), new LatLng(85, 179.99), new LatLngBounds(southWest, northEast));
            }
            if (type.isInterface()) return proxy(type, new Engine(null, null));
            return null;
        }
    }

    /** Calls the one method of a one-method callback. */
    static void call(Object callback, Object argument) {
        for (Method method : callback.getClass().getMethods()) {
            if (method.getParameterTypes().length == 1 && method.getParameterTypes()[0] == argument.getClass().getInterfaces()[0]) {
                invoke(callback, method, argument);
                return;
            }
        }
    }

    static void callNamed(Object callback, String name) {
        for (Method method : callback.getClass().getMethods()) {
            if (method.getName().equals(name) && method.getParameterTypes().length == 0) {
                invoke(callback, method);
                return;
            }
        }
    }

    private static void invoke(Object target, Method method, Object... args) {
        try {
            method.setAccessible(true);
            method.invoke(target, args);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e.getCause() != null ? e.getCause() : e);
        }
    }
}
