/*
 * Holds typed references to the six views of a diagnostic screen layout and the ValueModel bound
 * to it. A subclass passes the views in through the constructor and must implement
 * setDiagnosticViewModel; in DiagnosticBindingImpl that setter stores the model in the protected
 * field and requests a rebind. getDiagnosticViewModel only reads that field back.
 */
package com.briviza.srm4m.android.binding;

import android.databinding.Bindable;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briviza.srm4m.model.ValueModel;

public abstract class DiagnosticBinding extends ViewDataBinding {
  @NonNull
  public final CardView cardView;

  @NonNull
  public final RecyclerView diagnosticRecyclerView;

  @NonNull
  public final ConstraintLayout rootLayout;

  @NonNull
  public final RecyclerView decisionTreeRecyclerView;

  @NonNull
  public final RelativeLayout relativeResult;

  @NonNull
  public final TextView resultText;

  @Bindable
  protected ValueModel diagnosticViewModel;

  protected DiagnosticBinding(DataBindingComponent _bindingComponent, View _root,
      int _localFieldCount, CardView cardView, RecyclerView diagnosticRecyclerView,
      ConstraintLayout rootLayout, RecyclerView decisionTreeRecyclerView,
      RelativeLayout relativeResult, TextView resultText) {
    // _localFieldCount tells the base class how many observable slots the subclass will register
    // listeners in.
    super(_bindingComponent, _root, _localFieldCount);
    this.cardView = cardView;
    this.diagnosticRecyclerView = diagnosticRecyclerView;
    this.rootLayout = rootLayout;
    this.decisionTreeRecyclerView = decisionTreeRecyclerView;
    this.relativeResult = relativeResult;
    this.resultText = resultText;
  }

  public abstract void setDiagnosticViewModel(@Nullable ValueModel diagnosticViewModel);
  @Nullable
  public ValueModel getDiagnosticViewModel() {
      return diagnosticViewModel;
  }
}
