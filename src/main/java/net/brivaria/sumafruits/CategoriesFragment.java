/*
 * Shows the category list screen. onCreateView inflates the layout, takes the activity, its shared
 * preferences and the fragment manager, then builds a vertical RecyclerView backed by a
 * CategoriesAdapter over this fragment's own list. onResume runs after the view exists and again
 * each time the fragment resumes; it looks up the activity's toolbar frames and sets which of them
 * show. The back-to-menu row removes this fragment with an animated transaction.
 */
package net.brivaria.sumafruits;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class CategoriesFragment extends Fragment{

    //Views
    FrameLayout fl_drawer, fl_share, fl_back, fl_shoppingcart, fl_search;

    LinearLayout ll_back_to_menu;

    View v;

    private CategoriesAdapter adapter;
    private RecyclerView recyclerView;
    ArrayList<Category> data_list = new ArrayList<>();

    private String offset = "0";

    Context ctx;

    //Managers
    FragmentManager fragmentManager;

    SharedPreferences sharedPrefs;
    SharedPreferences.Editor editor;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The toolbar frames belong to the activity, not to this fragment's view, so they are
        // fetched through getActivity() on every resume.
        fl_back = getActivity().findViewById(R.id.fl_back);
        fl_share = getActivity().findViewById(R.id.fl_share);
        fl_drawer = getActivity().findViewById(R.id.fl_drawer);
        fl_search = getActivity().findViewById(R.id.fl_search);
        fl_shoppingcart = getActivity().findViewById(R.id.fl_shoppingcart);

        // Doing this in onResume reapplies the toolbar state each time the fragment resumes, not
        // only when its view is first created.
        toggleToolbarCtrlsVisibility();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.categories_screen, container, false);

        ctx = getActivity();
        // Opens the preferences file by name in private mode, so only this app can read it.
        sharedPrefs = ctx.getSharedPreferences("net.brivaria.sumafruits", Context.MODE_PRIVATE);
        editor = sharedPrefs.edit();

        fragmentManager = getFragmentManager();

        initViews();

        return v;
    }

    /**
     * Only the drawer and shopping cart frames stay visible, while share, back and search are
     * hidden.
     */
    private void toggleToolbarCtrlsVisibility() {
        fl_share.setVisibility(View.GONE);
        fl_back.setVisibility(View.GONE);

        fl_drawer.setVisibility(View.VISIBLE);
        fl_search.setVisibility(View.GONE);

        fl_shoppingcart.setVisibility(View.VISIBLE);
    }

    private void initViews() {
        setupRecyclerView();
    }

    private void setupRecyclerView() {
        // Cleared each time the view is created, so a recreated view starts without earlier
        // entries. The adapter holds this same list object, so later changes need a notify call
        // before the RecyclerView shows them.
        data_list.clear();
        recyclerView = v.findViewById(R.id.rv_categories);

        ll_back_to_menu = v.findViewById(R.id.ll_back_to_menu);
        ll_back_to_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The removal is not added to the back stack, so Back does not restore this
                // fragment afterwards.
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                fragmentTransaction.remove(CategoriesFragment.this).commit();
            }
        });

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity(),
                LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The adapter casts this Context to AppCompatActivity, so the hosting activity must be
        // one.
        adapter = new CategoriesAdapter(getActivity(), data_list);
        recyclerView.setAdapter(adapter);
    }
}
