/*
 * Shows the categories stored for the current language as a checkable list and keeps the checked
 * category ids in the page's data under "_", allowing at most three. Each check or uncheck writes
 * the list back to the page and calls notifyDataChanged so the wizard sees the new selection. The
 * hosting activity must implement PageFragmentCallbacks, and onAttach must run before onCreate,
 * because onCreate asks those callbacks for the page.
 */
package com.velralia.workouts.wizard;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.j256.ormlite.dao.Dao;
import com.velralia.R;
import com.velralia.custom.Fragment;
import com.velralia.db.OrmDbHelper;
import com.velralia.model.Category;
import com.velralia.util.Tools;
import com.velralia.util.libwizardpager.model.Page;
import com.velralia.util.libwizardpager.ui.PageFragmentCallbacks;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.OrmLiteDao;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_wizard_category_list)
public class CategoriesFragment extends Fragment {
	private static final String TAG = CategoriesFragment.class.getSimpleName();

	protected static final String ARG_KEY = "key";

	private PageFragmentCallbacks mCallbacks;
	private String mKey;
	private Page mPage;
	/**
	 * Ids of the checked categories; the adapter reads it to set each box and its click listener
	 * edits it before storing it in the page again.
	 */
	private ArrayList<Integer> alCategories;

	@OrmLiteDao(helper = OrmDbHelper.class, model = Category.class)
	Dao<Category, Integer> categoryDao;

	@ViewById(android.R.id.list)
	ListView listView;

	@ViewById(android.R.id.title)
	TextView tvTitle;

	public static CategoriesFragment create(String key) {
		Bundle args = new Bundle();
		args.putString(ARG_KEY, key);

		// Creates the generated subclass so the layout, views and DAO annotated here are set up.
		CategoriesFragment f = new CategoriesFragment_();
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mKey = getArguments().getString(ARG_KEY);
		// mCallbacks is only set by onAttach, so this relies on attach coming before create.
		mPage = mCallbacks.onGetPage(mKey);
		alCategories = mPage.getData().getIntegerArrayList("_");
		// A page with nothing stored yet starts with an empty selection.
		if (alCategories == null)
			alCategories = new ArrayList<Integer>();
	}

	@AfterViews
	void afterViews() {
		try {
			tvTitle.setText(mPage.getTitle());
			// Only categories whose "lang" column equals the current language are listed; on
			// SQLException the message is logged and the list gets no adapter.
			List<Category> categories = categoryDao.queryForEq("lang",
					Tools.getLang());
			listView.setAdapter(new CategoriesAdapter(categories));
		} catch (SQLException e) {
			Log.w(TAG, e.getMessage() != null ? e.getMessage() : e.toString());
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (!(activity instanceof PageFragmentCallbacks)) {
			throw new ClassCastException(
					"Activity must implement PageFragmentCallbacks");
		}

		mCallbacks = (PageFragmentCallbacks) activity;

	}

	@Override
	public void onDetach() {
		super.onDetach();
		mCallbacks = null;
	}

	public class CategoriesAdapter extends BaseAdapter {

		private final List<Category> values;
		/**
		 * Count of checked categories, seeded from the selection size when the adapter is built
		 * and then kept in step by the click listener.
		 */
		private int numberOfCategories;

		public CategoriesAdapter(List<Category> values) {
			this.values = values;
			numberOfCategories = alCategories.size();
		}

		@Override
		public int getCount() {
			return values.size();
		}

		@Override
		public String getItem(int position) {
			return values.get(position).getDispName();
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = getLayoutInflater(null);
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_category_chooser,
						parent, false);
			}

			final CheckBox cb = (CheckBox) convertView
					.findViewById(R.id.cb_category);

			final Category category = values.get(position);
			// The int cast makes the argument box to Integer, the type the list holds; a boxed
			// value of another type would never compare equal.
			if (alCategories.contains((int) category.getId())) {
				cb.setChecked(true);
			} else {
				cb.setChecked(false);
			}

			View.OnClickListener categoryListener = new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					if (alCategories.contains((int) category.getId())) {
						// Removing by index, since remove with a bare int would treat the id as a
						// position in the list.
						alCategories.remove(alCategories
								.indexOf((int) category.getId()));
						cb.setChecked(false);
						numberOfCategories--;
						mPage.getData().putIntegerArrayList("_", alCategories);
						mPage.notifyDataChanged();
					} else {
						// Example: with three boxes checked, tapping a fourth sets it back to
						// unchecked and shows the limit message, leaving the selection unchanged.
						if (numberOfCategories >= 3) {
							cb.setChecked(false);
							Toast.makeText(getActivity(),
									getString(R.string.choose_max_3_categories),
									Toast.LENGTH_SHORT).show();
						} else {
							cb.setChecked(true);
							numberOfCategories++;
							if (alCategories.size() < 3)
								alCategories.add((int) category.getId());
							mPage.getData().putIntegerArrayList("_",
									alCategories);
							mPage.notifyDataChanged();
						}
					}

				}
			};

			// Row and box share one listener so a tap on either toggles the same way; the box
			// state is always set explicitly rather than left to its own toggle.
			convertView.setOnClickListener(categoryListener);
			cb.setOnClickListener(categoryListener);

			TextView tvName = (TextView) convertView
					.findViewById(R.id.tv_name);
			tvName.setText(values.get(position).getDispName());
			return convertView;
		}

	}

}
