/*
 * Fills a footer of five fixed slots from the menu rows in MenuParams. Each bottom-menu row writes
 * its label into its slot and stores itself as the slot's tag. The selected row's slot is made
 * unclickable and given a highlight colour. A final pass hides slots whose tag is not a
 * bottom-menu row and nulls their entries in llArray and tvArray, so code reading those arrays
 * after initialize must expect nulls.
 */
package com.zalnodex.view;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalnodex.config.Enumeration;
import com.zalnodex.config.Enumeration.MenuId;
import com.zalnodex.data.MenuParams;
import com.zalnodex.unit.MenuRow;

import hk.com.zalnodex.magazine.suddenplus.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FooterView extends LinearLayout {
	Context mContext;
	View v;
	LinearLayout[] llArray;
	TextView[] tvArray;

	public FooterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		LayoutInflater inflater = LayoutInflater.from(context);
		v = inflater.inflate(R.layout.view_footer, this, true);
	}

	/**
	 * Bottom positions are 1-based: position 1 maps to slot 0. Rows not flagged for the bottom
	 * menu, or placed outside slots 1 to 5, are skipped. Several rows on the same position overwrite one
	 * another, and the last one wins.
	 */
	public void initialize(MenuParams menu) {

		LinearLayout ll1 = (LinearLayout) v.findViewById(R.id.footer_ll1);
		LinearLayout ll2 = (LinearLayout) v.findViewById(R.id.footer_ll2);
		LinearLayout ll3 = (LinearLayout) v.findViewById(R.id.footer_ll3);
		LinearLayout ll4 = (LinearLayout) v.findViewById(R.id.footer_ll4);
		LinearLayout ll5 = (LinearLayout) v.findViewById(R.id.footer_ll5);
		TextView tv1 = (TextView) v.findViewById(R.id.footer_tv1);
		TextView tv2 = (TextView) v.findViewById(R.id.footer_tv2);
		TextView tv3 = (TextView) v.findViewById(R.id.footer_tv3);
		TextView tv4 = (TextView) v.findViewById(R.id.footer_tv4);
		TextView tv5 = (TextView) v.findViewById(R.id.footer_tv5);

		// The array index is the slot: index 0 holds ll1 and tv1.
		llArray = new LinearLayout[] { ll1, ll2, ll3, ll4, ll5 };
		tvArray = new TextView[] { tv1, tv2, tv3, tv4, tv5 };

		for (int i = 0; i < menu.getMenuList().size(); i++) {
			MenuRow row = menu.getMenuList().get(i);
			int pos = row.getBottomPos();
			boolean isShow = row.isBottomMenu();

			pos--;
			if (!isShow || pos < 0 || pos >= tvArray.length)
				continue;
			
			// Some short names get a fixed label instead of their own. Two of them share one label
			// whose slash is drawn as an image.
			if ("Sudden+ DV".equals(row.getShortName())) {
				tvArray[pos].setText("Sudden+");
			} else if ("著數".equals(row.getShortName())) {
				CharSequence text = "會員/著數";
				SpannableString builder = new SpannableString(text);

				String regex = "/";

				Pattern pattern = Pattern.compile(regex);// 匹配的模式
				Matcher matcher = pattern.matcher(text);

				// Each slash found gets a MyImageSpan over exactly that character, so the image
				// replaces it and the surrounding text stays.
				while (matcher.find()) {
					builder.setSpan(new MyImageSpan(mContext,
							R.drawable.footer_menu_new_member), matcher
							.start(), matcher.end(),
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				tvArray[pos].setText(builder);
			} else if ("會員著數".equals(row.getShortName())) {
				CharSequence text = "會員/著數";
				SpannableString builder = new SpannableString(text);

				String regex = "/";

				Pattern pattern = Pattern.compile(regex);// 匹配的模式
				Matcher matcher = pattern.matcher(text);

				while (matcher.find()) {
					builder.setSpan(new MyImageSpan(mContext,
							R.drawable.footer_menu_new_member), matcher
							.start(), matcher.end(),
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				tvArray[pos].setText(builder);
			} else {
				tvArray[pos].setText(row.getShortName());
			}

			// The final loop checks this tag to decide which slots stay visible.
			llArray[pos].setTag(row);

			// The selected row's slot cannot be clicked and is highlighted, with a colour chosen
			// by the row's menu id.
			if (menu.isLastSelected(i)) {
				llArray[pos].setClickable(false);
				if (Enumeration.MenuId.get(row.getId()) == MenuId.Tomo) {
					llArray[pos].setBackgroundColor(mContext.getResources()
							.getColor(R.color.black_modify2));
				} else if (Enumeration.MenuId.get(row.getId()) == MenuId.Timeline) {
					llArray[pos].setBackgroundColor(mContext.getResources()
							.getColor(R.color.timeline_text));
				} else {
					llArray[pos].setBackgroundColor(mContext.getResources()
							.getColor(R.color.black_modify2));
				}
			} else {
				// When the last selected position is 4, the row at index 0 is highlighted as well
				// as the row at index 4.
				if (menu.getLastSelectedPosition() == 4 && i == 0) {
					llArray[pos].setClickable(false);
					if (Enumeration.MenuId.get(row.getId()) == MenuId.Tomo) {
						llArray[pos].setBackgroundColor(mContext.getResources()
								.getColor(R.color.black_modify2));
					} else if (Enumeration.MenuId.get(row.getId()) == MenuId.Timeline) {
						llArray[pos].setBackgroundColor(mContext.getResources()
								.getColor(R.color.timeline_text));
					} else {
						llArray[pos].setBackgroundColor(mContext.getResources()
								.getColor(R.color.black_modify2));
					}
				} else {
					// Unselected rows get the plain background, and their clickability is left as
					// it was.
					llArray[pos].setBackgroundColor(mContext
							.getResources().getColor(R.color.black_modify));
				}
			}
		}
		for (int i = 0; i < tvArray.length; i++) {
			if (llArray[i].getTag() == null
					|| !((MenuRow) llArray[i].getTag()).isBottomMenu()) {
				llArray[i].setVisibility(GONE);
				tvArray[i].setVisibility(GONE);
				llArray[i] = null;
				tvArray[i] = null;
			}
		}
	}
}
