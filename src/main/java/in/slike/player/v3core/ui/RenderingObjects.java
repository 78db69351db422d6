/*
 * Bundles the targets a caller hands over for playback rendering. It covers two shapes: a surface
 * object with an optional ad container and aspect-ratio frame, or a container id with any of a
 * fragment manager, a frame container, a parent view group and a cast player. It is a plain holder
 * of public fields. Each constructor fills only its own subset and leaves the rest null or zero,
 * so readers must check which fields were set.
 */
package in.slike.player.v3core.ui;

import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

public final class RenderingObjects {

    public ViewGroup parent;
    /**
     * Zero means no container id was supplied; the surface-object constructors leave it at this
     * default.
     */
    public int containerID = 0;
    public FragmentManager fragmentManager = null;
    /**
     * Typed as Object so any kind of surface or cast player can be passed; readers must cast it.
     */
    public Object surfaceObject, castPlayer;
    public FrameLayout adContainer, container;
    public AspectRatioFrameLayout aspectRatioFrameLayout;

    /**
     * Surface-based form: fragmentManager, container, castPlayer and containerID stay unset.
     */
    public RenderingObjects(Object surfaceObject, @Nullable FrameLayout adContainer) {
        this.surfaceObject = surfaceObject;
        this.adContainer = adContainer;
    }

    public RenderingObjects(Object surfaceObject, @Nullable FrameLayout adContainer, AspectRatioFrameLayout aspectRatioFrameLayout) {
        this.surfaceObject = surfaceObject;
        this.adContainer = adContainer;
        this.aspectRatioFrameLayout = aspectRatioFrameLayout;
    }

    /**
     * The container-id forms leave surfaceObject, adContainer and aspectRatioFrameLayout null.
     */
    public RenderingObjects(@Nullable int containerID, FragmentManager fragmentManager) {
        this.containerID = containerID;
        this.fragmentManager = fragmentManager;
    }

    public RenderingObjects(@Nullable int containerID, FrameLayout container, Object castPlayer) {
        this.containerID = containerID;
        this.container = container;
        this.castPlayer = castPlayer;
    }

    public RenderingObjects(@Nullable int containerID, FrameLayout container) {
        this.containerID = containerID;
        this.container = container;
    }

    public RenderingObjects(@Nullable int containerID, FragmentManager fragmentManager, FrameLayout container, Object castPlayer) {
        this.containerID = containerID;
        this.fragmentManager = fragmentManager;
        this.container = container;
        this.castPlayer = castPlayer;
    }

    public RenderingObjects(@Nullable int containerID, FragmentManager fragmentManager, FrameLayout container) {
        this.containerID = containerID;
        this.fragmentManager = fragmentManager;
        this.container = container;
    }

    /**
     * The only constructor that sets parent.
     */
    public RenderingObjects(ViewGroup parent, @Nullable int containerID, FragmentManager fragmentManager, FrameLayout container) {
        this.parent = parent;
        this.containerID = containerID;
        this.fragmentManager = fragmentManager;
        this.container = container;
    }

}
