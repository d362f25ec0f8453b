/*
 * Wraps an Activity's existing content view in a navigation drawer and handles the drawer's menu
 * entries. setUpDrawer must run first, because it creates the drawer and toggle that refresh,
 * syncToggle and handleOptionsItem dereference. Clicks on about, profile and logout all come back
 * to onClick, which opens the matching screen or asks the user to confirm signing out.
 */
package app.card;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;

import com.synera.cards.client.AboutActivity;
import com.synera.cards.client.ProfileActivity;
import com.synera.cards.lek.R;

import account.AccountInfo;

public final class DrawerController implements View.OnClickListener {
	Activity activity;

	public DrawerController(Activity activity) {
		this.activity = activity;
	}

	private ActionBarDrawerToggle toggle;
	private DrawerLayout drawer;

	/**
	 * Shows the stored email and the user id zero-padded to eight digits, so "1234" becomes
	 * "00001234". A non-numeric id throws NumberFormatException, and missing user info leaves the
	 * field empty.
	 */
	private void refreshHeader(DrawerLayout deco) {
		((TextView) deco.findViewById(R.id.drawer_item_email))
				.setText(AppUtil.getUserEmail(activity));
		String[] user = AccountInfo.getUserInfo(activity);
		String uidStr = "";
		if (user != null && user.length > 0) {
			uidStr = String.format("%08d", Integer.valueOf(user[0]));
		}
		((TextView) deco.findViewById(R.id.drawer_item_uid)).setText(uidStr);
	}

	/**
	 * Lets the toggle consume the drawer indicator button; false tells the caller to handle the
	 * item itself.
	 */
	public boolean handleOptionsItem(MenuItem item) {
		if (toggle.onOptionsItemSelected(item)) {
			return true;
		}
		return false;
	}

	public void syncToggle() {
		toggle.syncState();
	}

	public void refresh() {
		refreshHeader(drawer);
	}

	/**
	 * The content root is detached from the decor before it is added to the container, since a
	 * view can have only one parent. The drawer then takes its place in the decor.
	 */
	public void setUpDrawer(LayoutInflater inflater) {
		drawer = (DrawerLayout) inflater
				.inflate(R.layout.deco, null);
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		View child = decor.getChildAt(0);
		decor.removeView(child);
		FrameLayout container = drawer
				.findViewById(co.omise.android.R.id.container);

		int items[] = new int[] { R.id.drawer_item_about,
				R.id.drawer_item_profile, R.id.drawer_item_logout

		};

		for (int id : items) {
			drawer.findViewById(id).setOnClickListener(this);
		}

		refreshHeader(drawer);

		// Move the activity's content into the drawer container
		container.addView(child, 0);
		View top = drawer.findViewById(R.id.main_top);

		// Top padding equals the platform status bar height, or 0 when that dimension is not
		// found.
		int resourceId = activity.getResources().getIdentifier("status_bar_height",
				"dimen", "android");
		top.setPadding(0, resourceId > 0 ? activity.getResources()
				.getDimensionPixelSize(resourceId) : 0, 0, 0);
		decor.addView(drawer);

		toggle = new ActionBarDrawerToggle(activity, drawer,
				R.string.drawer_open, R.string.drawer_close);
		toggle.setDrawerIndicatorEnabled(true);
		drawer.addDrawerListener(toggle);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.drawer_item_about) {
			Intent aboutIntent = new Intent(activity, AboutActivity.class);
			activity.startActivity(aboutIntent);
		} else if (id == R.id.drawer_item_profile) {
			Intent i = new Intent(activity, ProfileActivity.class);
			// Passes the first field of the user info as uid; the result comes back to the
			// activity with request code 100.
			i.putExtra("uid", AccountInfo.getUserInfo(activity)[0]);

			if(Activity.class.isInstance(activity)) {

				activity.startActivityForResult(i,100);
			}else {
				activity.startActivity(i);
			}
		} else if (id == R.id.drawer_item_logout) {

			// Signing out happens only after the positive button is pressed, through a
			// SignOutClickListener that is given this controller.
			new AlertDialog.Builder(activity)
					.setMessage(
							AppUtil.getString(activity, R.string.confirm_signing_out))
					.setPositiveButton(AppUtil.getString(activity, R.string.yes),
							new SignOutClickListener(this))
					.setNegativeButton(AppUtil.getString(activity, R.string.no), null)
					.show();

		}
	}
}
