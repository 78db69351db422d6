/*
 * Maps the three cricket score layouts of this module to their generated binding classes.
 * layoutIds turns a resource layout id into a local number from 1 to 3. getDataBinder uses that
 * number and the root view's tag to pick and build the binding, and getLayoutId maps a tag string
 * back to the resource id. Layouts missing from the table yield null or 0, which leaves the
 * framework to fall back on the mapper from collectDependencies.
 */
package com.ixvevel.np.shared;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.List;

import databinding.CricketScoreItemBindingImpl;
import databinding.LayoutCricketItemNewBindingImpl;
import databinding.ListCricketScoreItemBindingImpl;

public class DataBinderMapperImpl extends DataBinderMapper {

  private static final SparseIntArray layoutIds = new SparseIntArray(3);

  static {
    layoutIds.put(R.layout.cricket_score_item, 1);
    layoutIds.put(R.layout.layout_cricket_item_new, 2);
    layoutIds.put(R.layout.list_cricket_score_item, 3);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
    // An unregistered layout id gives 0, so only the three listed layouts enter the block; any
    // other id returns null.
    int localizedLayoutId = layoutIds.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      if(tag == null) {
        // A registered layout whose root carries no tag cannot be matched, so this fails hard
        // instead of returning null.
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  1: {
          // The tag must match exactly. For example, cricket_score_item maps to 1, and a root
          // tagged layout/cricket_score_item_0 yields a CricketScoreItemBindingImpl, while any
          // other tag throws.
          if ("layout/cricket_score_item_0".equals(tag)) {
            return new CricketScoreItemBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for cricket_score_item is invalid. Received: " + tag);
        }
        case  2: {
          if ("layout/layout_cricket_item_new_0".equals(tag)) {
            return new LayoutCricketItemNewBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for layout_cricket_item_new is invalid. Received: " + tag);
        }
        case  3: {
          if ("layout/list_cricket_score_item_0".equals(tag)) {
            return new ListCricketScoreItemBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for list_cricket_score_item is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = layoutIds.get(layoutId);
    if(localizedLayoutId > 0) {
      // For a multi-root view only the first view's tag is checked, and even a registered layout
      // returns null afterwards.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag and an unknown tag both give 0, the value that means no layout.
    if (tag == null) {
      return 0;
    }
    switch (tag) {
      case "layout/cricket_score_item_0": return R.layout.cricket_score_item;
      case "layout/layout_cricket_item_new_0": return R.layout.layout_cricket_item_new;
      case "layout/list_cricket_score_item_0": return R.layout.list_cricket_score_item;
    }
    return 0;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Binding ids of this module are not listed here; the dependency mappers resolve the names.
    return null;
  }
}
