/*
 * Maps Android layout resource ids and root view tags to this module's binding classes for the
 * data binding runtime. A layout resource id is first turned into a small local id through
 * layoutIdsByLayoutName. A switch on that local id then checks the root view's tag against the one
 * string expected for that layout and builds the matching binding. getLayoutId runs the reverse
 * path, from a tag string to a resource id, through LayoutTagHolder, and convertBrIdToString names
 * binding variables through BrIdNameHolder. All tables are static, filled once in static
 * initialisers, and only read afterwards, so every instance shares them.
 */
package com.briviza.srm4m.android;

import android.databinding.DataBinderMapper;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import com.briviza.srm4m.android.binding.ImageTextItemBindingImpl;
import com.briviza.srm4m.android.binding.RelativeItemBindingImpl;
import com.briviza.srm4m.android.binding.FigureItemBindingImpl;
import com.briviza.srm4m.android.binding.ItemTextBindingImpl;
import com.briviza.srm4m.android.binding.StatusBindingImpl;
import com.briviza.srm4m.android.binding.ImageCardLayoutBindingImpl;
import com.briviza.srm4m.android.binding.SynchronisationItemBinding;
import com.briviza.srm4m.android.binding.EditFieldBindingImpl;
import com.briviza.srm4m.android.binding.LabelBindingImpl;
import com.briviza.srm4m.android.binding.DecisionTreeActivityBinding;
import com.briviza.srm4m.android.binding.SearchActivityBinding;
import com.briviza.srm4m.android.binding.SynchronisationBindingImpl;
import com.briviza.srm4m.android.binding.ActivityUnitBindingImpl;
import com.briviza.srm4m.android.binding.NodeDetailBinding;
import com.briviza.srm4m.android.binding.NodeListBinding;
import com.briviza.srm4m.android.binding.ReportBinding;
import com.briviza.srm4m.android.binding.DiagnosticBindingImpl;
import com.briviza.srm4m.android.binding.SearchBindingImpl;
import com.briviza.srm4m.android.binding.SearchByRegistrationBindingImpl;
import com.briviza.srm4m.android.binding.SummaryBinding;
import com.briviza.srm4m.android.binding.SelectionBinding;
import com.briviza.srm4m.android.binding.ItemListInputBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Each public method answers one kind of lookup. A layout or id this class does not know gives
 * null or 0 rather than an exception. Only a known layout whose view carries a missing or
 * unexpected tag throws.
 */
public class DataBinderMapperImpl extends DataBinderMapper {

  /**
   * The local ids run from 1 to 22, one per layout, and serve as the switch labels in
   * getDataBinder. None of them is 0, because SparseIntArray.get returns 0 for a missing key and
   * the code treats 0 as "layout not handled here".
   */
  private static final int LAYOUT_ACTIVITYDECISIONTREE = 1;

  private static final int LAYOUT_ACTIVITYSEARCH = 2;

  private static final int LAYOUT_ACTIVITYSYNCHRONISATION = 3;

  private static final int LAYOUT_ACTIVITYUNIT = 4;

  private static final int LAYOUT_FRAGMENTERROR = 5;

  private static final int LAYOUT_FRAGMENTLISTINPUT = 6;

  private static final int LAYOUT_FRAGMENTREPORT = 7;

  private static final int LAYOUT_FRAGMENTRESULT = 8;

  private static final int LAYOUT_FRAGMENTSEARCHBYMSN = 9;

  private static final int LAYOUT_FRAGMENTSEARCHBYREGISTRATION = 10;

  private static final int LAYOUT_FRAGMENTSUMMARY = 11;

  private static final int LAYOUT_FRAGMENTTEXTINPUT = 12;

  private static final int LAYOUT_ITEMLISTINPUT = 13;

  private static final int LAYOUT_ITEMNOTEERROR = 14;

  private static final int LAYOUT_ITEMNOTEFILEREFERENCE = 15;

  private static final int LAYOUT_ITEMNOTESVGFIGURE = 16;

  private static final int LAYOUT_ITEMNOTETEXT = 17;

  private static final int LAYOUT_ITEMRESULTFLAG = 18;

  private static final int LAYOUT_ITEMSUMMARY = 19;

  private static final int LAYOUT_ITEMSYNCHRONISATION = 20;

  private static final int LAYOUT_ITEMTEXTINPUT = 21;

  private static final int LAYOUT_ITEMTITLE = 22;

  /**
   * Keys are R.layout resource ids and values are the local ids above. This table turns an
   * arbitrary resource integer into a dense value that the switch can branch on.
   */
  private static final SparseIntArray layoutIdsByLayoutName;

  static {
    // The initial capacity of 22 equals the number of put calls below, so the array does not grow
    // while it is filled.
    layoutIdsByLayoutName = new SparseIntArray(22);
    // The R class lives in a different package from this mapper, so every resource id is written
    // fully qualified.
    layoutIdsByLayoutName.put(com.briviza.srm4m.official.frontend_android.R.layout.activity_decision_tree, LAYOUT_ACTIVITYDECISIONTREE);
    layoutIdsByLayoutName.put(com.briviza.srm4m.official.frontend_android.R.layout.activity_search, LAYOUT_ACTIVITYSEARCH);
    layoutIdsByLayoutName.put(com.briviza.srm4m.official.frontend_android.R.layout.activity_synchronisation, LAYOUT_ACTIVITYSYNCHRONISATION);
    layoutIdsByLayoutName.put(com.briviza.srm4m.official.frontend_android.R.layout.activity_unit, LAYOUT_ACTIVITYUNIT);
    layoutIdsByLayoutName.put(com.briviza.srm4m.official.frontend_android.R.layout.fragment_error, LAYOUT_FRAGMENTERROR);
    layoutIdsByLayoutName.put(com.briviza.srm4m.official.frontend_android.R.layout.fragment_list_input, LAYOUT_FRAGMENTLISTINPUT);
    layoutIdsByLayoutName.put(com.briviza.srm4m.official.frontend_android.R.layout.fragment_report, LAYOUT_FRAGMENTREPORT);
    layoutIdsByLayoutName.put(com.briviza.srm4m.official.frontend_android.R.layout.fragment_result, LAYOUT_FRAGMENTRESULT);
    layoutIdsByLayoutName.put(com.briviza.srm4m.official.frontend_android.R.layout.fragment_search_by_msn, LAYOUT_FRAGMENTSEARCHBYMSN);
    layoutIdsByLayoutName.put(com.briviza.srm4m.official.frontend_android.R.layout.fragment_search_by_registration, LAYOUT_FRAGMENTSEARCHBYREGISTRATION);
    layoutIdsByLayoutName.put(com.briviza.srm4m.official.frontend_android.R.layout.fragment_summary, LAYOUT_FRAGMENTSUMMARY);
    layoutIdsByLayoutName.put(com.briviza.srm4m.official.frontend_android.R.layout.fragment_text_input, LAYOUT_FRAGMENTTEXTINPUT);
    layoutIdsByLayoutName.put(com.briviza.srm4m.official.frontend_android.R.layout.item_list_input, LAYOUT_ITEMLISTINPUT);
    layoutIdsByLayoutName.put(com.briviza.srm4m.official.frontend_android.R.layout.item_note_error, LAYOUT_ITEMNOTEERROR);
    layoutIdsByLayoutName.put(com.briviza.srm4m.official.frontend_android.R.layout.item_note_file_reference, LAYOUT_ITEMNOTEFILEREFERENCE);
    layoutIdsByLayoutName.put(com.briviza.srm4m.official.frontend_android.R.layout.item_note_svg_figure, LAYOUT_ITEMNOTESVGFIGURE);
    layoutIdsByLayoutName.put(com.briviza.srm4m.official.frontend_android.R.layout.item_note_text, LAYOUT_ITEMNOTETEXT);
    layoutIdsByLayoutName.put(com.briviza.srm4m.official.frontend_android.R.layout.item_result_flag, LAYOUT_ITEMRESULTFLAG);
    layoutIdsByLayoutName.put(com.briviza.srm4m.official.frontend_android.R.layout.item_summary, LAYOUT_ITEMSUMMARY);
    layoutIdsByLayoutName.put(com.briviza.srm4m.official.frontend_android.R.layout.item_synchronisation, LAYOUT_ITEMSYNCHRONISATION);
    layoutIdsByLayoutName.put(com.briviza.srm4m.official.frontend_android.R.layout.item_text_input, LAYOUT_ITEMTEXTINPUT);
    layoutIdsByLayoutName.put(com.briviza.srm4m.official.frontend_android.R.layout.item_title, LAYOUT_ITEMTITLE);
  }

  /**
   * Builds the binding for a single root view inflated from layoutId. Example: R.layout.item_title
   * maps to local id 22. If the view's tag equals "layout/item_title_0", the method returns a new
   * LabelBindingImpl. Any other non-null tag throws IllegalArgumentException, a null tag throws
   * RuntimeException, and an unknown layoutId returns null.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // An unregistered resource id yields 0 here, and 0 skips the whole block and reaches the final
    // return null.
    int localizedLayoutId = layoutIdsByLayoutName.get(layoutId);
    if(localizedLayoutId > 0) {
      // The tag check happens before the switch. A registered layout whose root view carries no
      // tag therefore fails with a RuntimeException instead of the per-layout
      // IllegalArgumentException.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Each case has the same shape: compare the tag with one exact string, construct one binding
      // class, or throw naming the layout and the tag received. The binding class name often
      // differs from the layout name, so the pairing below is the only place that links them.
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYDECISIONTREE: {
          // The tag is compared with equals on the literal. A tag that is a non-String object, or
          // a String with different text, falls through to the exception.
          if("layout/activity_decision_tree_0".equals(tag)) {
            return new DecisionTreeActivityBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_decision_tree is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSEARCH: {
          if("layout/activity_search_0".equals(tag)) {
            return new SearchActivityBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_search is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSYNCHRONISATION: {
          if("layout/activity_synchronisation_0".equals(tag)) {
            return new SynchronisationBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_synchronisation is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYUNIT: {
          if("layout/activity_unit_0".equals(tag)) {
            return new ActivityUnitBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_unit is invalid. Received: " + tag);
        }
        // fragment_error is bound with NodeDetailBinding, not a class named after the layout. Keep
        // this pairing in step with the binding class that layout declares.
        case  LAYOUT_FRAGMENTERROR: {
          if("layout/fragment_error_0".equals(tag)) {
            return new NodeDetailBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_error is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTLISTINPUT: {
          if("layout/fragment_list_input_0".equals(tag)) {
            return new NodeListBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_list_input is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTREPORT: {
          if("layout/fragment_report_0".equals(tag)) {
            return new ReportBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_report is invalid. Received: " + tag);
        }
        // fragment_result is bound with DiagnosticBindingImpl, and the fragment_search_by_msn case
        // below uses SearchBindingImpl.
        case  LAYOUT_FRAGMENTRESULT: {
          if("layout/fragment_result_0".equals(tag)) {
            return new DiagnosticBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_result is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTSEARCHBYMSN: {
          if("layout/fragment_search_by_msn_0".equals(tag)) {
            return new SearchBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_search_by_msn is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTSEARCHBYREGISTRATION: {
          if("layout/fragment_search_by_registration_0".equals(tag)) {
            return new SearchByRegistrationBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_search_by_registration is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTSUMMARY: {
          if("layout/fragment_summary_0".equals(tag)) {
            return new SummaryBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_summary is invalid. Received: " + tag);
        }
        // fragment_text_input is bound with SelectionBinding.
        case  LAYOUT_FRAGMENTTEXTINPUT: {
          if("layout/fragment_text_input_0".equals(tag)) {
            return new SelectionBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_text_input is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMLISTINPUT: {
          if("layout/item_list_input_0".equals(tag)) {
            return new ItemListInputBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for item_list_input is invalid. Received: " + tag);
        }
        // Each of the four item_note layouts gets its own binding class: error uses
        // ImageTextItemBindingImpl, file reference uses RelativeItemBindingImpl, svg figure uses
        // FigureItemBindingImpl, and text uses ItemTextBindingImpl.
        case  LAYOUT_ITEMNOTEERROR: {
          if("layout/item_note_error_0".equals(tag)) {
            return new ImageTextItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_note_error is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMNOTEFILEREFERENCE: {
          if("layout/item_note_file_reference_0".equals(tag)) {
            return new RelativeItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_note_file_reference is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMNOTESVGFIGURE: {
          if("layout/item_note_svg_figure_0".equals(tag)) {
            return new FigureItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_note_svg_figure is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMNOTETEXT: {
          if("layout/item_note_text_0".equals(tag)) {
            return new ItemTextBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_note_text is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMRESULTFLAG: {
          if("layout/item_result_flag_0".equals(tag)) {
            return new StatusBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_result_flag is invalid. Received: " + tag);
        }
        // item_summary is bound with ImageCardLayoutBindingImpl.
        case  LAYOUT_ITEMSUMMARY: {
          if("layout/item_summary_0".equals(tag)) {
            return new ImageCardLayoutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_summary is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMSYNCHRONISATION: {
          if("layout/item_synchronisation_0".equals(tag)) {
            return new SynchronisationItemBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for item_synchronisation is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMTEXTINPUT: {
          if("layout/item_text_input_0".equals(tag)) {
            return new EditFieldBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_text_input is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMTITLE: {
          if("layout/item_title_0".equals(tag)) {
            return new LabelBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_title is invalid. Received: " + tag);
        }
      }
    }
    // Reached only when layoutId is not in layoutIdsByLayoutName. Every matched case either
    // returns or throws.
    return null;
  }

  /**
   * Variant for a layout whose inflation produced several root views. A null or empty array
   * returns null before any lookup. For a registered layout, only the first view's tag is checked.
   * No layout here is handled in this form, so after that check the method returns null.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = layoutIdsByLayoutName.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only views[0] is inspected. Tags on the remaining views are not read.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  /**
   * Reverse lookup from a tag string to a layout resource id. Example: "layout/fragment_report_0"
   * returns R.layout.fragment_report. A null tag or a tag not in the table returns 0.
   */
  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    // Reading LayoutTagHolder here triggers its class initialisation. The tag table is therefore
    // built on the first call rather than when this class loads.
    Integer tmpVal = LayoutTagHolder.layoutIdsByTag.get(tag);
    // Unboxing happens only after the null check. Without that check, a missing key would throw
    // NullPointerException instead of returning 0.
    return tmpVal == null ? 0 : tmpVal;
  }

  /**
   * Returns the variable name registered for localId. Example: 7 gives "viewModel" and 0 gives
   * "_all". An id with no entry returns null, since SparseArray.get gives null for a missing key.
   */
  @Override
  public String convertBrIdToString(int localId) {
    return BrIdNameHolder.brIdNames.get(localId);
  }

  /**
   * Lists the other mapper this one depends on, so the data binding runtime can consult it as
   * well. The list holds exactly one new instance of the base adapters mapper from the data
   * binding library.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    List<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new com.android.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * Holds the binding variable names by numeric id. As a nested holder class, it is initialised on
   * first use by convertBrIdToString, not when the outer class loads.
   */
  private static class BrIdNameHolder {
    static final SparseArray<String> brIdNames = new SparseArray<String>(9);
    static {
      // Id 0 is registered as "_all". Ids 1 to 7 name the individual variables.
      brIdNames.put(0, "_all");
      brIdNames.put(1, "item");
      brIdNames.put(2, "errorItem");
      brIdNames.put(3, "figureItem");
      brIdNames.put(4, "logger");
      brIdNames.put(5, "fileReferenceItem");
      brIdNames.put(6, "textItem");
      brIdNames.put(7, "viewModel");
    }
  }

  /**
   * Holds the tag to resource id table used by getLayoutId, built lazily on first access like
   * BrIdNameHolder. It must list the same tag strings that getDataBinder compares against.
   * Otherwise a tag could be resolved here but rejected there, or the other way round.
   */
  private static class LayoutTagHolder {
    static final HashMap<String, Integer> layoutIdsByTag = new HashMap<String, Integer>(22);
    static {
      // Each tag string is the layout's file name prefixed with "layout/" and suffixed with "_0".
      // This is the exact text the matching getDataBinder case checks.
      layoutIdsByTag.put("layout/activity_decision_tree_0", com.briviza.srm4m.official.frontend_android.R.layout.activity_decision_tree);
      layoutIdsByTag.put("layout/activity_search_0", com.briviza.srm4m.official.frontend_android.R.layout.activity_search);
      layoutIdsByTag.put("layout/activity_synchronisation_0", com.briviza.srm4m.official.frontend_android.R.layout.activity_synchronisation);
      layoutIdsByTag.put("layout/activity_unit_0", com.briviza.srm4m.official.frontend_android.R.layout.activity_unit);
      layoutIdsByTag.put("layout/fragment_error_0", com.briviza.srm4m.official.frontend_android.R.layout.fragment_error);
      layoutIdsByTag.put("layout/fragment_list_input_0", com.briviza.srm4m.official.frontend_android.R.layout.fragment_list_input);
      layoutIdsByTag.put("layout/fragment_report_0", com.briviza.srm4m.official.frontend_android.R.layout.fragment_report);
      layoutIdsByTag.put("layout/fragment_result_0", com.briviza.srm4m.official.frontend_android.R.layout.fragment_result);
      layoutIdsByTag.put("layout/fragment_search_by_msn_0", com.briviza.srm4m.official.frontend_android.R.layout.fragment_search_by_msn);
      layoutIdsByTag.put("layout/fragment_search_by_registration_0", com.briviza.srm4m.official.frontend_android.R.layout.fragment_search_by_registration);
      layoutIdsByTag.put("layout/fragment_summary_0", com.briviza.srm4m.official.frontend_android.R.layout.fragment_summary);
      layoutIdsByTag.put("layout/fragment_text_input_0", com.briviza.srm4m.official.frontend_android.R.layout.fragment_text_input);
      layoutIdsByTag.put("layout/item_list_input_0", com.briviza.srm4m.official.frontend_android.R.layout.item_list_input);
      layoutIdsByTag.put("layout/item_note_error_0", com.briviza.srm4m.official.frontend_android.R.layout.item_note_error);
      layoutIdsByTag.put("layout/item_note_file_reference_0", com.briviza.srm4m.official.frontend_android.R.layout.item_note_file_reference);
      layoutIdsByTag.put("layout/item_note_svg_figure_0", com.briviza.srm4m.official.frontend_android.R.layout.item_note_svg_figure);
      layoutIdsByTag.put("layout/item_note_text_0", com.briviza.srm4m.official.frontend_android.R.layout.item_note_text);
      layoutIdsByTag.put("layout/item_result_flag_0", com.briviza.srm4m.official.frontend_android.R.layout.item_result_flag);
      layoutIdsByTag.put("layout/item_summary_0", com.briviza.srm4m.official.frontend_android.R.layout.item_summary);
      layoutIdsByTag.put("layout/item_synchronisation_0", com.briviza.srm4m.official.frontend_android.R.layout.item_synchronisation);
      layoutIdsByTag.put("layout/item_text_input_0", com.briviza.srm4m.official.frontend_android.R.layout.item_text_input);
      layoutIdsByTag.put("layout/item_title_0", com.briviza.srm4m.official.frontend_android.R.layout.item_title);
    }
  }
}
