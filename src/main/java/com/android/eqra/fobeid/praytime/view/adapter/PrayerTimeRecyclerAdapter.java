/*
 * Binds a list of PrayerTimeModel entries to RecyclerView rows inflated from
 * include_prayer_time_row. Each row shows a prayer name and its time text. The stored latest
 * locale decides whether the row uses the Arabic or English name, an Arabic or English font, and
 * right-to-left or left-to-right layout. A null list entry hides its card instead of binding it.
 */
package com.android.eqra.fobeid.praytime.view.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.android.eqra.fobeid.R;
import com.android.eqra.fobeid.io.tmp.SharedPreferencesIO;
import com.android.eqra.fobeid.praytime.model.PrayerTimeModel;
import com.android.eqra.fobeid.utility.SysConstants;

import java.util.List;

public class PrayerTimeRecyclerAdapter extends RecyclerView.Adapter<PrayerTimeRecyclerAdapter.ViewHolder> {

	/**
	 * The list is held by reference and read directly by getItemCount and setData. It must
	 * therefore be non-null, and changes to it appear only after the adapter is notified.
	 */
	private List<PrayerTimeModel> cTimes;

	public PrayerTimeRecyclerAdapter(List<PrayerTimeModel> cTimes) {
		this.cTimes = cTimes;
	}

	@Override
	public PrayerTimeRecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.include_prayer_time_row, parent, false);
		return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(PrayerTimeRecyclerAdapter.ViewHolder holder, final int position) {
		holder.setData(position);
	}

	@Override
	public int getItemCount() {
		return cTimes.size();
	}

	/**
	 * This is a non-static inner class so that setData can read the adapter's cTimes by position.
	 */
	public class ViewHolder extends RecyclerView.ViewHolder {
		private final CardView MainLayout;
		private final AppCompatTextView NamePrayTime, ValuePrayTime;

		ViewHolder(View itemView) {
			super(itemView);
			MainLayout = (CardView) itemView.findViewById(R.id.CardViewPrayTimeInclude);
			NamePrayTime = (AppCompatTextView) itemView.findViewById(R.id.NamePrayTimeInclude);
			ValuePrayTime = (AppCompatTextView) itemView.findViewById(R.id.ValuePrayTimeInclude);
		}

		@SuppressWarnings("unused")
		public void setData(int position) {
			final Context context = itemView.getContext();
			Resources res = context.getResources();
			Typeface ftf, ftf_h;

			PrayerTimeModel model = cTimes.get(position);

			// The row stays in the list but collapses with GONE. It is set back to VISIBLE below
			// because a recycled holder may still carry the hidden state from an earlier null
			// entry.
			if (model == null) {
				MainLayout.setVisibility(View.GONE);
				return;
			}
			MainLayout.setVisibility(View.VISIBLE);
			ftf_h = Typeface.createFromAsset(context.getAssets(), SysConstants.FONT_ENGLISH);
			// The font assets are loaded and the locale is read from preferences on every bind,
			// not once per adapter.
			boolean isRTL = SysConstants.isRTLLocat(new SharedPreferencesIO(context).getLatestLocale());
			if (isRTL) {
				ftf = Typeface.createFromAsset(context.getAssets(), SysConstants.FONT_ARABIC);
				// setLayoutDirection exists only from API 17, so older devices keep the card's
				// default direction and rely on the gravity settings below.
				if (Build.VERSION.SDK_INT >= 17)
					MainLayout.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
				// In RTL the name goes to the right and the time to the left, mirrored in the else
				// branch. Only the name receives the chosen font; the time keeps its existing
				// typeface.
				NamePrayTime.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
				ValuePrayTime.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
				NamePrayTime.setText(model.getNamesAr());
			} else {
				ftf = Typeface.createFromAsset(context.getAssets(), SysConstants.FONT_ENGLISH);
				if (Build.VERSION.SDK_INT >= 17)
					MainLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
				NamePrayTime.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
				ValuePrayTime.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
				NamePrayTime.setText(model.getNamesEn());
			}
			NamePrayTime.setTypeface(ftf);
			ValuePrayTime.setText(model.getPrayerTime());
		}
	}
}
