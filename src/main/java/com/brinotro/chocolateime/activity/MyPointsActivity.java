/*
 * Shows the account's total score in one row, plus a second row that opens a details screen
 * through MyPointsDetailClickListener. Both rows use the same item layout, so each view id is
 * looked up inside its own row container rather than across the whole screen. The total is written
 * in setupViews and again in onResume, so it is current whenever the user comes back.
 */
package com.brinotro.chocolateime.activity;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinotro.chocolateime.account.Account;
import com.brinotro.octopusime.R;

public class MyPointsActivity extends BaseActivity {


    private Context context;
    private Resources resources;

    private TextView pointsText;

    @Override
     public void onCreate(Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);
         setContentView(R.layout.points_my_details);
         context = MyPointsActivity.this;
         resources = context.getResources();
         setupViews();
     }
     @Override
         protected void onResume() {
             super.onResume();
             // String concatenation with the empty string turns the score into its text form.
             pointsText.setText(""+Account.getInstance().getTotalScore());
     }
     private void setupViews() {
 		setupActionBar();
 		View totalPointsLayout = findViewById(R.id.my_total_points_layout);
 		((TextView)totalPointsLayout.findViewById(R.id.text_points_item_title)).setText(getString(R.string.points_user_total));
 		pointsText = (TextView)totalPointsLayout.findViewById(R.id.my_points_text);
 		pointsText.setVisibility(View.VISIBLE);
 		pointsText.setText(""+Account.getInstance().getTotalScore());
 		pointsText.setTextColor(resources.getColor(R.color.lair_lottery_points_color));
 		((ImageView)totalPointsLayout.findViewById(R.id.my_points_right_arrow)).setVisibility(View.GONE);

 		View detailsLayout = findViewById(R.id.points_details);
 		TextView textTitle = (TextView)detailsLayout.findViewById(R.id.text_points_item_title);
 		TextView textPoints = (TextView)detailsLayout.findViewById(R.id.my_points_text);
 		ImageView rightArrow = (ImageView)detailsLayout.findViewById(R.id.my_points_right_arrow);
 		// INVISIBLE rather than GONE keeps the view's space in the row, so this row's layout
 		// matches the total row's.
 		textPoints.setVisibility(View.INVISIBLE);
 		rightArrow.setVisibility(View.VISIBLE);
 		textTitle.setText(getString(R.string.points_user_details));
 		// The listener receives the activity, which it needs to start the details screen from this
 		// context.
 		detailsLayout.setOnClickListener(new MyPointsDetailClickListener(this));
 	}
    
}
