/*
 * A layout holding two candidate views, one vertical and one matrix, each found by id among its
 * children and cached on the first init call. The init methods must run after the layout is
 * inflated. refreshCandidates expects both views to have been found, whereas resetCandidates skips
 * whichever is still null. Touch events are dropped while LatinIME reports touch as blocked.
 */
package com.brinotro.chocolateime;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.brinotro.octopusime.R;

public class CandidateViewsMatrixContainer extends LinearLayout implements View.OnTouchListener {
  protected CandidateView verticalCandidates;
  protected CandidateView matrixCandidates;
  protected View topView;
  protected View sideView;
  protected View footerView;
  protected View keyboardView;

  public CandidateViewsMatrixContainer(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /**
   * The lookup happens only while the field is null; later calls keep the cached view.
   */
  public void initVerticalCandidates() {
    if (null == verticalCandidates) {
      verticalCandidates = (CandidateView)findViewById(R.id.candidatesVert);
    }
  }

  @Override
  public void requestLayout() {
    super.requestLayout();
    if (null != verticalCandidates || null == matrixCandidates) {

    }
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent e) {
    // Returning false while blocked keeps the event from reaching any child and tells the parent
    // it was not handled.
    return LatinIME.isTouchBlocked() ? false : super.dispatchTouchEvent(e);
  }

  @Override
  public boolean onTouch(View v, MotionEvent e) {
    return false;
  }

  public void initMatrixCandidates() {
    if (null == matrixCandidates)
      matrixCandidates = (CandidateView)findViewById(R.id.candidatesMatrix);
  }

  /**
   * The vertical view has its state reset as well as its resources released; the matrix view only
   * releases resources.
   */
  public void resetCandidates() {
    if (null != verticalCandidates) {
      verticalCandidates.resetState();
      verticalCandidates.releaseResources();
    }
    if (null != matrixCandidates) {
      matrixCandidates.releaseResources();
    }
  }

  public void refreshCandidates() {
    matrixCandidates.reloadDrawables();
    verticalCandidates.reloadDrawables();
  }

  private final boolean matrixEnabled = true;

}
