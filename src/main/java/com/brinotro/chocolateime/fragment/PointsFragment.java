/*
 * Builds the points home screen: a user header with score and a sign-in button, plus four entries
 * that open the my-points, earn, consume and rules activities. onCreateView looks up the views,
 * then refreshViews makes this fragment the click listener and fills the header from the current
 * Account. Sign-in either just records the time, when the account already reports active, or
 * starts a QuestRequest sign-in whose result goes to PointsSignInCallback.
 */
package com.brinotro.chocolateime.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinotro.chocolateime.AppConfig;
import com.brinotro.chocolateime.account.Account;
import com.brinotro.chocolateime.activity.ConsumePointsActivity;
import com.brinotro.chocolateime.activity.EarnPointsActivity;
import com.brinotro.chocolateime.activity.MyPointsActivity;
import com.brinotro.chocolateime.activity.PointsWebviewActivity;
import com.brinotro.chocolateime.net.request.QuestRequest;
import com.brinotro.chocolateime.net.task.ProtocolRunner;
import com.brinotro.chocolateime.util2.AppSettings;
import com.brinotro.octopusime.R;

public class PointsFragment extends BaseFragment implements View.OnClickListener{

	public static PointsFragment newInstance() {
		return new PointsFragment();
	}

	Resources resources;
	private Context context;
	private RelativeLayout userProfileLayout;
	private TextView userNameText;
	TextView scoreText;
	TextView signText;
	private LinearLayout myPointsLayout;
	private TextView myPointsTitle;
	private LinearLayout earnPointsLayout;
	private TextView earnPointsTitle;
	private LinearLayout consumePointsLayout;
	private TextView consumePointsTitle;
	private LinearLayout pointsRuleLayout;
	private TextView pointsRuleTitle;
	
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	// Taken from the base activity, so the fragment must be attached when its view is created.
    	context = getBaseActivity().getBaseContext();
        resources = context.getResources();
    	View pointsView = inflater.inflate(R.layout.activity_points, container, false);
    	initViews(pointsView);
    	refreshViews();
    	return pointsView;
    }
    
    private void initViews(View v) {   
    	
    	userProfileLayout = (RelativeLayout) v.findViewById(R.id.user_profile);
    	userNameText = (TextView)v.findViewById(R.id.text_user_name);
    	scoreText = (TextView)v.findViewById(R.id.text_user_score);
    	signText = (TextView)v.findViewById(R.id.text_sign);
    	
    	myPointsLayout  = (LinearLayout) v.findViewById(R.id.my_points);
    	// All four entries share a title id, so each title is looked up inside its own entry
    	// rather than from the root view.
    	myPointsTitle = (TextView) myPointsLayout.findViewById(R.id.text_points_item_title);
    	
    	earnPointsLayout = (LinearLayout) v.findViewById(R.id.earn_points);
    	earnPointsTitle = (TextView) earnPointsLayout.findViewById(R.id.text_points_item_title);
    	
    	consumePointsLayout = (LinearLayout) v.findViewById(R.id.consume_points);
    	consumePointsTitle = (TextView) consumePointsLayout.findViewById(R.id.text_points_item_title);
    	
    	pointsRuleLayout = (LinearLayout) v.findViewById(R.id.points_rule);
    	pointsRuleTitle = (TextView) pointsRuleLayout.findViewById(R.id.text_points_item_title);
    }
    
    private void refreshViews() {
    	userProfileLayout.setOnClickListener(this);
    	signText.setOnClickListener(this);
    	
    	myPointsLayout.setOnClickListener(this);
    	earnPointsLayout.setOnClickListener(this);
    	consumePointsLayout.setOnClickListener(this);
    	pointsRuleLayout.setOnClickListener(this);
    	
    	myPointsTitle.setText(R.string.points_my_points);
    	earnPointsTitle.setText(R.string.earn_point_title);
    	consumePointsTitle.setText(R.string.consume_point);
    	pointsRuleTitle.setText(R.string.points_rule);
    	
    	// With an account, isActive decides whether sign-in is offered; without one, the button is
    	// disabled and shows the signed-in text, and the score reads 0.
    	final Account account = Account.getInstance();
    	if (account != null) {
    		if(account.isActive()){
    			signText.setEnabled(false);
        		signText.setText(R.string.points_has_sign_in);
    		}else {
    			signText.setEnabled(true);
        		signText.setText(R.string.points_sign_in_has_space);
    		}
    		// Concatenating with an empty string turns the total score into text, so 120 becomes
    		// "120".
    		scoreText.setText(account.getTotalScore() + "");
    		// The long-click on the my-points entry is attached only when AppConfig.DEBUG is set.
    		if(AppConfig.DEBUG){
    			myPointsLayout.setOnLongClickListener(new PointsLongClickListener(this, account));
    		}
    	}else {
    		signText.setEnabled(false);
    		signText.setText(R.string.points_has_sign_in);
    		scoreText.setText("0");
    	}
    }

	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.text_sign: {
			// When the account is active, no request is sent; only the current time is stored
			// under sign_in_recorded_time and a toast is shown.
			if(Account.getInstance().isActive()){
				signText.setEnabled(false);
				signText.setText(R.string.points_has_sign_in);
				AppSettings.putLong("sign_in_recorded_time", System.currentTimeMillis());
				showToast(R.string.points_has_sign_in_today, 0);
			}else {
				// The button is disabled and shows the signing-in text before the request runs, so
				// further taps reach no handler while it is pending.
				QuestRequest request = QuestRequest.createSignIn();
				ProtocolRunner.ProtocolThread thread = ProtocolRunner.start(request, new PointsSignInCallback(this, request));
				signText.setEnabled(false);
				signText.setText(R.string.points_signing_in);
				runTask(thread);
			}
			break;
		}
		
		case R.id.my_points: {
			// The remaining cases each open one activity with a plain intent and no extras.
			Intent intent = new Intent(getBaseActivity(), MyPointsActivity.class);
			startActivity(intent);
		}
			break;
		case R.id.earn_points: {
			Intent intent = new Intent(getBaseActivity(), EarnPointsActivity.class);
			startActivity(intent);
		}
			break;
		case R.id.consume_points: {
			Intent intent = new Intent(getBaseActivity(), ConsumePointsActivity.class);
			startActivity(intent);
		}
			break;
		case R.id.points_rule: {
			Intent intent = new Intent(getBaseActivity(), PointsWebviewActivity.class);
			startActivity(intent);
		}
			break;
		default: 
			break;
		
		}
	}
}
