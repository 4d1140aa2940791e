/*
 * Defines the binding for a decision-tree screen. It holds eleven view references that are fixed
 * at construction and one bindable DecisionTree variable. A subclass passes the inflated views to
 * the constructor and must implement setDecisionTree. getDecisionTree only reads back the field
 * that the setter works on.
 */
package com.briviza.srm4m.android.binding;

import android.databinding.Bindable;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.widget.NestedScrollView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.briviza.srm4m.android.app.decisiontree.DecisionTree;

public abstract class DecisionTreeFragmentBinding extends ViewDataBinding {
  @NonNull
  public final Button nextButton;

  @NonNull
  public final View separator;

  @NonNull
  public final Button retryButton;

  @NonNull
  public final FrameLayout contentFrame;

  @NonNull
  public final FrameLayout errorFrame;

  @NonNull
  public final FrameLayout loadingFrame;

  @NonNull
  public final ConstraintLayout rootLayout;

  @NonNull
  public final Button actionButton;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final Button cancelButton;

  @NonNull
  public final NestedScrollView scrollView;

  @Bindable
  protected DecisionTree mDecisionTree;

  /**
   * The local field count goes straight to ViewDataBinding, which takes it as the number of
   * observable values this binding can register. Each view argument is stored unchanged in a final
   * field, so the references cannot be swapped later.
   */
  protected DecisionTreeFragmentBinding(DataBindingComponent _bindingComponent, View _root,
      int _localFieldCount, Button nextButton, View separator, Button retryButton,
      FrameLayout contentFrame, FrameLayout errorFrame, FrameLayout loadingFrame,
      ConstraintLayout rootLayout, Button actionButton, ProgressBar progressBar,
      Button cancelButton, NestedScrollView scrollView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.nextButton = nextButton;
    this.separator = separator;
    this.retryButton = retryButton;
    this.contentFrame = contentFrame;
    this.errorFrame = errorFrame;
    this.loadingFrame = loadingFrame;
    this.rootLayout = rootLayout;
    this.actionButton = actionButton;
    this.progressBar = progressBar;
    this.cancelButton = cancelButton;
    this.scrollView = scrollView;
  }

  /**
   * This setter is abstract, so each concrete binding decides how storing a new tree schedules its
   * views to refresh. A null tree is accepted.
   */
  public abstract void setDecisionTree(@Nullable DecisionTree decisionTree);
  @Nullable
  public DecisionTree getDecisionTree() {
      return mDecisionTree;
  }
}
