/*
 * Shows the user's favorite presets in a RecyclerView, either as a grid or as a list, with a final
 * row for the account and logout. One list, favoritePresets, is shared by both adapters, the
 * container switching and the options menu. refreshList refills it from FavoritesManager's local
 * favorites, sorted by the stored order. Account and favorites events from the EventBus arrive on
 * the main thread while the view exists and decide which of the loading, error, empty, signed-out
 * or list containers is shown. Presentation and sort choices live in application
 * SharedPreferences, so they outlast this fragment, and the menu reflects them.
 */
package com.raldara.tonebridge.fragments.home;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.raldara.tonebridge.R;
import com.raldara.tonebridge.ToneBridgeApplication;
import com.raldara.tonebridge.activity.AuthActivity;
import com.raldara.tonebridge.activity.PresetPlayActivity;
import com.raldara.tonebridge.adapters.viewholders.LogoutHolder;
import com.raldara.tonebridge.adapters.viewholders.PresetBigViewHolder;
import com.raldara.tonebridge.adapters.viewholders.PresetSmallViewHolder;
import com.raldara.tonebridge.analytics.AnalyticsHelper;
import com.raldara.tonebridge.api.entities.PresetFavorite;
import com.raldara.tonebridge.dialogs.AddToDialog;
import com.raldara.tonebridge.manager.AccountManager;
import com.raldara.tonebridge.manager.FavoritesManager;
import com.raldara.tonebridge.utils.AppUtils;
import com.raldara.tonebridge.view.ErrorView;
import com.raldara.tonebridgekit.api.entities.Preset;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FavoritesFragment extends Fragment implements IScrollableToStart {
    /**
     * Presentation values stored under PREF_FAVORITES_PRESENTATION; grid (0) is the default that
     * getPresentation falls back to.
     */
    private static final int PRESENTATION_LIST = 1;
    private static final String PREF_FAVORITES_PRESENTATION =
            "FavoritesFragment.PREF_FAVORITES_PRESENTATION";
    private static final int PRESENTATION_GRID = 0;

    /**
     * Key for the stored sort order, one of the SORT_ values; getSort falls back to SORT_DATE, and
     * sortFavorites treats any value other than date or artist as song order.
     */
    private static final String PREF_FAVORITES_SORT =
            "FavoritesFragment.FAVORITES";
    private static final int SORT_DATE = 0;
    private static final int SORT_ARTIST = 1;
    private static final int SORT_SONG = 2;

    private AccountManager accountManager;

    /**
     * Read by position by both adapters; it is refilled in place rather than replaced, so an
     * adapter created earlier keeps seeing the current contents.
     */
    private ArrayList<PresetFavorite> favoritePresets = new ArrayList<>();

    /**
     * Newest first: the arguments are swapped, so a later date sorts ahead of an earlier one.
     */
    private Comparator<PresetFavorite> comparatorDate = (o1, o2) ->
            o2.date.compareTo(o1.date);

    /**
     * Song and artist orders use String.compareTo, which is case-sensitive, so names starting with
     * a capital letter sort before lowercase ones.
     */
    private Comparator<PresetFavorite> comparatorSong = (o1, o2) ->
            o1.preset.song.name.compareTo(o2.preset.song.name);

    private Comparator<PresetFavorite> comparatorArtist = (o1, o2) ->
            o1.preset.song.artistName.compareTo(o2.preset.song.artistName);

    private FavoritesManager favoritesManager;

    private View rootView;
    private View loadingContainer;
    private View noFavoritesContainer;
    private View notAuthorizedContainer;
    private ErrorView errorView;
    private RecyclerView recyclerView;


    /**
     * The managers are set only here, and setContainersState does nothing while either one is
     * null, so the fragment must be built through this factory.
     */
    public static FavoritesFragment newInstance(AccountManager accountManager,
                                                FavoritesManager favoritesManager) {
        FavoritesFragment fragment = new FavoritesFragment();
        fragment.accountManager = accountManager;
        fragment.favoritesManager = favoritesManager;

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Lets onCreateOptionsMenu and onPrepareOptionsMenu supply the sort and presentation
        // items.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated tree is kept across view destruction, so lookups and listener wiring happen
        // once per fragment instance and later calls return the same views.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_favorites,
                    container, false);
            loadingContainer = rootView.findViewById(R.id.loading_container);
            noFavoritesContainer = rootView.findViewById(R.id.no_favorites_container);
            notAuthorizedContainer = rootView.findViewById(R.id.not_authorized_container);
            errorView = rootView.findViewById(R.id.error_view);

            initToolbar();
            initRecyclerView();
            initAuthClickListeners();
            initErrorView();
            setContainersState(false, false);
        }

        // Registered on every view creation and unregistered in onDestroyView, so events reach
        // this fragment only while its view exists.
        EventBus.getDefault().register(this);

        return rootView;
    }

    private void initErrorView() {
        // Retry asks for the server favorites of the current account; the download start, error
        // and success handlers below then update the containers.
        errorView.setListener(() ->
                favoritesManager.getServerFavorites(accountManager.getAccount()));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserSignOutEvent(AccountManager.UserSignedOutEvent event) {
        // Emptying the list makes the containers and setMenuState treat the user as having no
        // favorites, so invalidateOptionsMenu hides the sort and presentation buttons.
        favoritePresets.clear();
        recyclerView.scrollToPosition(0);
        setContainersState(false, false);
        getActivity().invalidateOptionsMenu();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserSignInEvent(AccountManager.UserSignedInEvent event) {
        // Only containers and menu change here; favoritePresets is refilled by refreshList, from
        // the favorite events or from onResume.
        setContainersState(false, false);
        getActivity().invalidateOptionsMenu();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFavoritesDownloadStartEvent(FavoritesManager.FavoritesDownloadStartEvent event) {
        setContainersState(true, false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFavoritesDownloadErrorEvent(FavoritesManager.FavoritesDownloadErrorEvent event) {
        // The error view replaces the content only when nothing is loaded; with favorites already
        // showing, a failed download leaves the list visible.
        setContainersState(false, favoritePresets.size() == 0);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFavoriteAddedEvent(FavoritesManager.FavoriteAddedEvent event) {
        refreshList();
        getActivity().invalidateOptionsMenu();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFavoriteRemovedEvent(FavoritesManager.FavoriteRemovedEvent event) {
        refreshList();
        getActivity().invalidateOptionsMenu();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFavoritesDownloadSuccessEvent(FavoritesManager.FavoritesDownloadSuccessEvent event) {
        refreshList();
        getActivity().invalidateOptionsMenu();
    }

    /**
     * Among the loading, empty and list views at most one is visible, and only when logged in;
     * signed out shows notAuthorizedContainer, while errorView follows showError alone. Example:
     * logged in, not loading, no error and zero favorites shows noFavoritesContainer and hides the
     * recycler; the same case with three favorites shows the recycler instead.
     */
    private void setContainersState(boolean showLoading, boolean showError) {
        // A fragment created without newInstance has no managers, so nothing is updated.
        if (accountManager == null || favoritesManager == null) {
            return;
        }
        boolean isLogged = accountManager.isUserLoggedIn();
        boolean hasFavorites = favoritePresets.size() > 0;

        errorView.setVisibility(showError ? View.VISIBLE : View.GONE);
        notAuthorizedContainer.setVisibility(isLogged ? View.GONE : View.VISIBLE);
        loadingContainer.setVisibility(isLogged && showLoading && !showError ? View.VISIBLE : View.GONE);
        noFavoritesContainer.setVisibility(isLogged && !showError && !showLoading && !hasFavorites ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility(isLogged && !showError && !showLoading && hasFavorites ? View.VISIBLE : View.GONE);
        // Shows the username in the layout's logged_in_as_tv view whenever an account is present.
        if (accountManager.getAccount() != null) {
            TextView userEmailTv = rootView.findViewById(R.id.logged_in_as_tv);
            userEmailTv.setText(accountManager.getAccount().username);
        }
    }

    private void refreshList() {
        //Get all elements and update a list
        ArrayList<PresetFavorite> list = favoritesManager.getLocalFavorites();
        // The list from the manager is sorted before it is copied, so favoritePresets ends up in
        // the stored order.
        sortFavorites(list);
        favoritePresets.clear();
        favoritePresets.addAll(list);
        // Rows rebind only after this notify; setContainersState then chooses between the empty
        // view and the list from the new size.
        recyclerView.getAdapter().notifyDataSetChanged();
        setContainersState(false, false);
    }

    private void sortFavorites(ArrayList<PresetFavorite> list) {
        // getSort reads SharedPreferences on each call. 0 picks date, 1 picks artist, and any
        // other value picks song.
        Collections.sort(list, getSort() == SORT_DATE
                ? comparatorDate
                : getSort() == SORT_ARTIST
                ? comparatorArtist
                : comparatorSong);
    }

    private void initAuthClickListeners() {
        rootView.findViewById(R.id.login_btn).setOnClickListener(view ->
                startActivity(new Intent(getContext(), AuthActivity.class)));

        rootView.findViewById(R.id.logout_btn).setOnClickListener(view ->
                accountManager.logOut());
    }

    private void initRecyclerView() {
        recyclerView = rootView.findViewById(R.id.recycler_view);
        // Sets both the layout manager and the adapter from the stored presentation, so
        // recyclerView must be assigned first.
        switchRecyclerPresentation();
    }

    private void initToolbar() {
        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        // The host activity must be an AppCompatActivity for this cast to succeed.
        toolbar.setTitle(R.string.favorites);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the local favorites each time the fragment resumes, so the list reflects
        // FavoritesManager's current contents.
        refreshList();
    }

    @Override
    public void scrollContentToStart() {
        // recyclerView stays null until the first onCreateView.
        if (recyclerView != null) {
            recyclerView.scrollToPosition(0);
        }
    }

    /**
     * Each call builds a new adapter; the grid one installs its span lookup on the new layout
     * manager.
     */
    private void switchRecyclerPresentation() {
        if (getPresentation() == PRESENTATION_LIST) {
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            recyclerView.setAdapter(new FavoritesListAdapter(getContext()));
        } else {
            // Columns: 4 on a tablet in landscape, 3 on a tablet in portrait, 2 otherwise.
            int numberOfSpan = AppUtils.isTablet(getContext()) ?
                    (getResources().getConfiguration().orientation
                            == Configuration.ORIENTATION_LANDSCAPE ? 4 : 3)
                    : 2;

            GridLayoutManager layoutManager = new GridLayoutManager(getContext(), numberOfSpan);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(new FavoritesGridAdapter(getContext(),
                    layoutManager, numberOfSpan));
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing first keeps items already in the menu from stacking with this inflation.
        menu.clear();
        inflater.inflate(R.menu.menu_favorites, menu);
        setMenuState(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_presentation_btn) {
            onPresentationChangeClick(item);
        } else if (item.getItemId() == R.id.sort_by_date_btn) {
            setSort(SORT_DATE);
        } else if (item.getItemId() == R.id.sort_by_artist_btn) {
            setSort(SORT_ARTIST);
        } else if (item.getItemId() == R.id.sort_by_song_btn) {
            setSort(SORT_SONG);
        }
        // Any selection, even an unmatched id, rebuilds the menu so the icon and the enabled sort
        // items follow the new state.
        getActivity().invalidateOptionsMenu();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        setMenuState(menu);
    }

    private void setMenuState(Menu menu) {
        // Sort and presentation controls show only for a logged-in user with at least one
        // favorite.
        boolean menuItemState = accountManager.isUserLoggedIn() && favoritePresets.size() > 0;
        Log.d("setMenuState", "state " + menuItemState);
        menu.findItem(R.id.menu_presentation_btn).setVisible(menuItemState);
        menu.findItem(R.id.menu_sort_btn).setVisible(menuItemState);
        // The icon shows the mode a tap switches to: the module icon in list mode, the list icon
        // in grid mode.
        menu.findItem(R.id.menu_presentation_btn).setIcon(getPresentation() == PRESENTATION_LIST ?
                R.drawable.ic_view_module : R.drawable.ic_view_list);
        // The current order is disabled, so only the other two orders can be picked.
        menu.findItem(R.id.sort_by_date_btn).setEnabled(getSort() != SORT_DATE);
        menu.findItem(R.id.sort_by_artist_btn).setEnabled(getSort() != SORT_ARTIST);
        menu.findItem(R.id.sort_by_song_btn).setEnabled(getSort() != SORT_SONG);
    }


    private void onPresentationChangeClick(MenuItem menuItem) {
        AnalyticsHelper.logSimple("PERFORM_DISPLAY_MODE");
        // Toggles the value: list becomes grid and grid becomes list.
        int presentationInt = getPresentation() == PRESENTATION_LIST ? PRESENTATION_GRID : PRESENTATION_LIST;
        menuItem.setIcon(presentationInt == PRESENTATION_LIST ?
                R.drawable.ic_view_module : R.drawable.ic_view_list);
        SharedPreferences applicationPrefs = AppUtils.getApplicationPreferences();
        // apply updates the in-memory preferences at once, so switchRecyclerPresentation reads the
        // new value right away while the disk write finishes in the background.
        applicationPrefs.edit().putInt(PREF_FAVORITES_PRESENTATION, presentationInt).apply();
        switchRecyclerPresentation();
    }

    private int getPresentation() {
        SharedPreferences applicationPrefs = AppUtils.getApplicationPreferences();
        return applicationPrefs.getInt(PREF_FAVORITES_PRESENTATION, PRESENTATION_GRID);
    }

    /**
     * One cell per favorite plus a final logout row across the full width.
     */
    private class FavoritesGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private static final int VIEW_TYPE_PRESET = 0;
        private static final int VIEW_TYPE_LOGOUT = 1;

        private LayoutInflater layoutInflater;
        private Context context;

        FavoritesGridAdapter(Context context, GridLayoutManager layoutManager, int numberOfSpan) {
            this.layoutInflater = LayoutInflater.from(context);
            this.context = context;
            setGridSpanSizeLookup(layoutManager, numberOfSpan);
        }

        private void setGridSpanSizeLookup(GridLayoutManager layoutManager, int numberOfSpan) {
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // A preset takes one column and the logout row takes all numberOfSpan columns,
                    // so that row always sits on its own line.
                    return getItemViewType(position) == VIEW_TYPE_PRESET ? 1 : numberOfSpan;
                }
            });
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == VIEW_TYPE_PRESET) {
                return new PresetBigViewHolder(layoutInflater.inflate(
                        PresetBigViewHolder.getDefaultLayoutRes(), parent, false));
            } else {
                return new LogoutHolder(layoutInflater.inflate(R.layout.view_logout, parent, false),
                        accountManager);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (getItemViewType(position) == VIEW_TYPE_PRESET) {
                // A click opens the player and logs the sort and presentation values as strings; a
                // long click opens the add-to dialog.
                Preset preset = favoritePresets.get(position).preset;
                ((PresetBigViewHolder) holder).bind(preset,
                        view -> {
                            PresetPlayActivity.startActivity(context, preset);
                            AnalyticsHelper.logOpenSongFavorites(preset.song, getSort() + "",
                                    getPresentation() + "");
                        },
                        view -> new OnLongClickFavListener(preset).onLongClick(view));
            } else if (getItemViewType(position) == VIEW_TYPE_LOGOUT && accountManager.getAccount() != null) {
                ((LogoutHolder) holder).loggedInAsTv.setText(accountManager.getAccount().username);
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Positions past the last favorite are the logout row: with 3 favorites, positions 0
            // to 2 are presets and 3 is logout.
            if (position < favoritePresets.size()) {
                return VIEW_TYPE_PRESET;
            }
            return VIEW_TYPE_LOGOUT;
        }

        @Override
        public int getItemCount() {
            // The extra item is the logout row, so the count is 1 even with no favorites.
            return favoritePresets.size() + 1;
        }
    }

    /**
     * Follows the same position layout as the grid adapter but uses small rows in a single column.
     */
    private class FavoritesListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private static final int VIEW_TYPE_PRESET = 0;
        private static final int VIEW_TYPE_LOGOUT = 1;

        private LayoutInflater layoutInflater;
        private Context context;

        FavoritesListAdapter(Context context) {
            this.layoutInflater = LayoutInflater.from(context);
            this.context = context;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == VIEW_TYPE_PRESET) {
                return new PresetSmallViewHolder(layoutInflater.inflate(R.layout.recycler_item_simple_collection, parent, false));
            } else {
                return new LogoutHolder(layoutInflater.inflate(R.layout.view_logout, parent, false),
                        accountManager);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Only preset rows are bound here; the logout row keeps what LogoutHolder set when it
            // was built.
            if (getItemViewType(position) == VIEW_TYPE_PRESET) {
                PresetSmallViewHolder presetSimpleHolder = (PresetSmallViewHolder) holder;
                Preset preset = favoritePresets.get(position).preset;
                presetSimpleHolder.songNameTv.setText(preset.song.name);
                presetSimpleHolder.artistTv.setText(preset.song.artistName);
                presetSimpleHolder.partTv.setText(preset.songPart);
                presetSimpleHolder.typeTv.setText(preset.getType().toString());
                presetSimpleHolder.pedalView.setImage(preset.artwork);

                // Holders are reused across positions, so the listeners are set on every bind to
                // capture this row's preset.
                presetSimpleHolder.itemView.setOnClickListener(view -> {
                            PresetPlayActivity.startActivity(context, preset);
                            AnalyticsHelper.logOpenSongFavorites(preset.song, getSort() + "",
                                    getPresentation() + "");
                        }
                );
                presetSimpleHolder.itemView.setOnLongClickListener(view ->
                        new OnLongClickFavListener(preset).onLongClick(view));

            }
        }

        @Override
        public int getItemViewType(int position) {
            if (position < favoritePresets.size()) {
                return VIEW_TYPE_PRESET;
            }
            return VIEW_TYPE_LOGOUT;
        }

        @Override
        public int getItemCount() {
            return favoritePresets.size() + 1;
        }
    }

    /**
     * Opens AddToDialog for one preset, using the pedalboards and favorites managers from the
     * application instance rather than this fragment's fields.
     */
    private class OnLongClickFavListener implements View.OnLongClickListener {
        private Preset preset;

        OnLongClickFavListener(Preset preset) {
            this.preset = preset;
        }

        @Override
        public boolean onLongClick(View view) {
            new AddToDialog(FavoritesFragment.this.getActivity(), ToneBridgeApplication.getInstance().getPedalboardsManager(), ToneBridgeApplication.getInstance().getFavoritesManager(), preset).show();
            // Returning true consumes the long press.
            return true;
        }
    }

    /**
     * Saves the choice and re-sorts at once; onOptionsItemSelected refreshes the menu afterwards.
     */
    private void setSort(int sort) {
        AnalyticsHelper.logSimple("PERFORM_SORTING_ORDER");
        AppUtils.getApplicationPreferences().edit().putInt(PREF_FAVORITES_SORT, sort).apply();
        refreshList();
    }

    private int getSort() {
        SharedPreferences applicationPrefs = AppUtils.getApplicationPreferences();
        return applicationPrefs.getInt(PREF_FAVORITES_SORT, SORT_DATE);
    }

}
