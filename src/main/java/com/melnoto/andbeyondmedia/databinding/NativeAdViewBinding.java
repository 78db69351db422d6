/*
 * Binds the native_ad_view layout, whose root is a NativeAdView, and exposes its title,
 * description, icon, media view and wrapper layout as fields. inflate always inflates detached and
 * attaches to the parent itself when asked. bind then finds each child by id and throws with the
 * resource name of the first child it cannot find.
 */
package com.melnoto.andbeyondmedia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.melnoto.andbeyondmedia.R;

public final class NativeAdViewBinding implements ViewBinding {
  @NonNull
  private final NativeAdView rootView;

  @NonNull
  public final TextView description;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final MediaView mediaView;

  @NonNull
  public final TextView title;

  @NonNull
  public final ConstraintLayout wrapperLayout;

  private NativeAdViewBinding(@NonNull NativeAdView rootView, @NonNull TextView description,
      @NonNull ImageView icon, @NonNull MediaView mediaView, @NonNull TextView title,
      @NonNull ConstraintLayout wrapperLayout) {
    this.rootView = rootView;
    this.description = description;
    this.icon = icon;
    this.mediaView = mediaView;
    this.title = title;
    this.wrapperLayout = wrapperLayout;
  }

  @Override
  @NonNull
  public NativeAdView getRoot() {
    return rootView;
  }

  @NonNull
  public static NativeAdViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NativeAdViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating detached and then calling addView gives the same result as attaching during
    // inflation, but parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.native_ad_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NativeAdViewBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one is reported by its resource name.
    int id;
    // A break leaves this block and skips the return; control then reaches the error code below
    // with id still holding the id that was being looked up.
    missingId: {
      id = R.id.description;
      TextView description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.media_view;
      MediaView mediaView = ViewBindings.findChildViewById(rootView, id);
      if (mediaView == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.wrapper_layout;
      ConstraintLayout wrapperLayout = ViewBindings.findChildViewById(rootView, id);
      if (wrapperLayout == null) {
        break missingId;
      }

      // rootView has to be a NativeAdView, or this cast throws ClassCastException.
      return new NativeAdViewBinding((NativeAdView) rootView, description, icon, mediaView, title,
          wrapperLayout);
    }
    // getResourceName gives the id's full "package:type/name" form, so the message names the
    // missing child.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
