/*
 * Forwards a click on one item of an AdaptableHorizontalScrollView to that view's item-click
 * listener, with the item view, its position and its adapter id.
 */
package com.brinotro.chocolateime.view;

import android.view.View;

class ScrollItemClickListener
    implements android.view.View.OnClickListener
{
 final  AdaptableHorizontalScrollView scrollView;
  final  View itemView;
 final   int position;

ScrollItemClickListener(AdaptableHorizontalScrollView adaptablehorizontalscrollview, View view, int i)
{
    super();
    scrollView = adaptablehorizontalscrollview;
    itemView = view;
    position = i;
}

public void onClick(View view)
{
    // The position is fixed at construction, so each item view needs its own instance.
    scrollView.listener.onItemClick(scrollView, itemView, position, scrollView.adapter.getItemId(position));
}
}
