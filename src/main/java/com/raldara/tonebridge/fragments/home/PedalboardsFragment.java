/*
 * Shows the signed-in user's locally stored pedalboards in a list that ends with a logout footer,
 * and switches between loading, error, empty, not-authorized and list views. The account and
 * pedalboard managers are handed in through newInstance and are read by every handler. refreshList
 * copies the manager's local pedalboards into the shared pedalboards list that the adapter reads,
 * then recomputes which views are visible. EventBus events for download start, success and error,
 * pedalboard create and remove, and sign-in and sign-out drive those refreshes between
 * registration in onCreateView and unregistration in onDestroyView.
 */
package com.raldara.tonebridge.fragments.home;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.raldara.tonebridge.R;
import com.raldara.tonebridge.activity.AuthActivity;
import com.raldara.tonebridge.activity.PedalboardActivity;
import com.raldara.tonebridge.activity.PedalboardCreateActivity;
import com.raldara.tonebridge.adapters.viewholders.LogoutHolder;
import com.raldara.tonebridge.dao.entity.PedalboardDb;
import com.raldara.tonebridge.manager.AccountManager;
import com.raldara.tonebridge.manager.PedalboardsManager;
import com.raldara.tonebridge.view.ErrorView;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PedalboardsFragment extends Fragment implements IScrollableToStart {

    private View rootView;

    private RecyclerView recyclerView;
    private ErrorView errorView;
    private View loadingContainer;
    private View noPedalboardsContainer;
    private View notAuthorizedContainer;

    /**
     * Shared with the adapter, which reads it by position; it is cleared and refilled in place, so
     * the adapter always sees this same list object.
     */
    private ArrayList<PedalboardDb> pedalboards = new ArrayList<>();

    private PedalboardsManager pedalboardsManager;
    private AccountManager accountManager;

    /**
     * Callback for makeDialog that receives the text typed into the dialog when OK is pressed.
     */
    private interface IDebugClickListener {
        void onConfirm(String value);
    }

    /**
     * The managers are stored straight into fields rather than an arguments Bundle, so an instance
     * built any other way has null managers; setContainersState checks for that before touching
     * them.
     */
    public static PedalboardsFragment newInstance(AccountManager accountManager, PedalboardsManager pedalboardsManager) {
        PedalboardsFragment fragment = new PedalboardsFragment();
        fragment.accountManager = accountManager;
        fragment.pedalboardsManager = pedalboardsManager;

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is kept across view recreations, so inflation, view lookups and listener setup
        // run only the first time.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_pedalboards, container, false);

            loadingContainer = rootView.findViewById(R.id.loading_container);
            noPedalboardsContainer = rootView.findViewById(R.id.no_pedalboards_container);
            notAuthorizedContainer = rootView.findViewById(R.id.not_authorized_container);
            errorView = rootView.findViewById(R.id.error_view);

            initToolbar();
            initRecyclerView();
            initAuthClickListeners();
            initErrorView();

            // Initial state before any data: neither loading nor error, which shows either the
            // not-authorized view or the empty/list view.
            setContainersState(false, false);
        }

        // Runs on every call, including when rootView is reused, so the toolbar is made the
        // activity's action bar again each time the view returns.
        initToolbar();

        // Paired with unregister in onDestroyView; EventBus throws if the same subscriber
        // registers twice without unregistering in between.
        EventBus.getDefault().register(this);
        return rootView;
    }

    private void initRecyclerView() {
        recyclerView = rootView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(new PedalboardsAdapter(getContext()));
    }

    private void initErrorView(){
        // Retry asks the server again for the current account's pedalboards; the outcome comes
        // back through the download start, success and error events below.
        errorView.setListener(() -> {
            pedalboardsManager.getServerPedalboards(accountManager.getAccount());
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPedalboardsDownloadSuccessEvent(PedalboardsManager.PedalboardsDownloadSuccessEvent event){
        Log.d("PedalboardsFragmets", "onPedalboardsDownloadSuccessEvent");

        // Rebuilds from getLocalPedalboards instead of reading the event, so the list always
        // mirrors the manager's local store.
        refreshList();
    }

    /**
     * Positions 0 to size-1 are pedalboards and the last position is the logout footer; for
     * example 3 pedalboards give 4 items, with position 3 as the footer.
     */
    private class PedalboardsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private static final int VIEW_TYPE_PEDALBOARD = 0;
        private static final int VIEW_TYPE_LOGOUT = 1;
        private LayoutInflater inflater;

        private PedalboardsAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == VIEW_TYPE_LOGOUT){
                return new LogoutHolder(inflater.inflate(R.layout.view_logout, parent, false), accountManager);
            }
            return new PedalboardViewHolder(inflater.inflate(R.layout.recycler_item_pedalboard_home, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (getItemViewType(position) == VIEW_TYPE_PEDALBOARD){
                PedalboardViewHolder pedalboardViewHolder = (PedalboardViewHolder)holder;
                PedalboardDb pedalboardDb = pedalboards.get(position);

                pedalboardViewHolder.pbNameTv.setText(pedalboardDb.getName());
                // The count is passed twice: the first picks the plural form, the second fills the
                // number into the format string.
                pedalboardViewHolder.presetCountTv.setText(getResources().getQuantityString(R.plurals.preset_n,
                        pedalboardDb.getPresetsParsed().size(),
                        pedalboardDb.getPresetsParsed().size()));

                String presetNames = pedalboardDb.getPresetsNames();
                // Hides the names row when the names are null or empty, so no blank line is shown.
                pedalboardViewHolder.presetsNamesTv.setVisibility(TextUtils.isEmpty(presetNames) ? View.GONE : View.VISIBLE);
                pedalboardViewHolder.presetsNamesTv.setText(presetNames);

                pedalboardViewHolder.itemView.setOnClickListener(v -> {
                    PedalboardActivity.startActivity(getActivity(), pedalboardDb);
                });

                setOnLongClickListener(pedalboardViewHolder, pedalboardDb);

            } else if (getItemViewType(position) == VIEW_TYPE_LOGOUT){
                // With no account the footer keeps whatever text it already had.
                if (accountManager.getAccount() != null){
                    LogoutHolder logoutHolder = (LogoutHolder)holder;
                    logoutHolder.loggedInAsTv.setText(accountManager.getAccount ().username);
                }
            }
        }

        /**
         * Long-press asks for confirmation before removal; the list itself is refreshed later by
         * onPedalboardRemovedEvent, not here.
         */
        private void setOnLongClickListener(RecyclerView.ViewHolder holder, PedalboardDb pedalboardDb) {
            holder.itemView.setOnLongClickListener(v -> {
              new AlertDialog.Builder(getContext())
                        .setMessage(String.format("Delete pedalboard '%s'?", pedalboardDb.getName()))
                        .setPositiveButton("Delete", (dialog, which) -> {
                            pedalboardsManager.removePedalboard(pedalboardDb);
                        })
                        .setNegativeButton("Cancel", ((dialog, which) -> dialog.dismiss()))
                        .show();

                // Returning true consumes the long-press so the normal click does not also open
                // the pedalboard.
                return true;
            });
        }

        // One extra item at the end for the logout footer
        @Override
        public int getItemCount() {
            return pedalboards.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            return position < pedalboards.size() ? VIEW_TYPE_PEDALBOARD : VIEW_TYPE_LOGOUT;
        }

        class PedalboardViewHolder extends RecyclerView.ViewHolder {
            TextView pbNameTv;
            TextView presetCountTv;
            TextView presetsNamesTv;

            PedalboardViewHolder(View itemView) {
                super(itemView);

                pbNameTv = itemView.findViewById(R.id.pedalboard_name_tv);
                presetCountTv = itemView.findViewById(R.id.preset_count_tv);
                presetsNamesTv = itemView.findViewById(R.id.presets_names_tv);
            }
        }
    }

    /**
     * Builds a dialog with one plain-text field and passes its content to the listener only on OK;
     * Cancel closes it without calling the listener.
     */
    private void makeDialog(String hint, IDebugClickListener listener){
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext ());
        builder.setTitle(hint);

        final EditText input = new EditText(getContext());
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        builder.setView(input);
        builder.setPositiveButton("OK", (dialog, which) -> {
            String value = input.getText().toString();
            listener.onConfirm(value);
        });
        builder.setNegativeButton("Cancel", (dialog, which) -> dialog.cancel ());

        builder.show();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads on every resume, so returning from the create screen or another activity shows
        // the current local data.
        refreshList();
    }

    private void initToolbar() {
        Toolbar toolbar =  rootView.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.pedalboards);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
    }

    private void initAuthClickListeners() {
        rootView.findViewById(R.id.login_btn).setOnClickListener((v) -> {
            startActivity(new Intent(getContext(), AuthActivity.class));
        });

        rootView.findViewById(R.id.logout_btn).setOnClickListener((v) -> {
            accountManager.logOut();
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserSignOutEvent(AccountManager.UserSignedOutEvent event) {
        // The list is cleared before setContainersState so hasPedalboards is false;
        // invalidateOptionsMenu re-runs onPrepareOptionsMenu to hide the create item.
        pedalboards.clear();
        recyclerView.scrollToPosition(0);
        setContainersState(false, false);
        getActivity().invalidateOptionsMenu();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserSignInEvent(AccountManager.UserSignedInEvent event) {
        setContainersState(false, false);
        getActivity().invalidateOptionsMenu();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPedalboardsDownloadStartEvent(PedalboardsManager.PedalboardsDownloadStartEvent event) {
        setContainersState(true, false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPedalboardsDownloadErrorEvent(PedalboardsManager.PedalboardsDownloadErrorEvent event) {
        // The error view appears only when there is nothing to show; with cached pedalboards the
        // list stays visible after a failed download.
        setContainersState(false, pedalboards.size() == 0);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPedalboardAddedEvent(PedalboardsManager.PedalboardCreatedEvent event) {
        refreshList();
        getActivity().invalidateOptionsMenu();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPedalboardRemovedEvent(PedalboardsManager.PedalboardRemovedEvent event) {
        refreshList();
        getActivity().invalidateOptionsMenu();
    }

    @Override
    public void scrollContentToStart() {
        if (recyclerView != null) recyclerView.scrollToPosition(0);
    }

    private void refreshList(){
        pedalboards.clear();
        pedalboards.addAll(pedalboardsManager.getLocalPedalboards());

        // Logs only the count; the tag and message carry no other data.
        Log.d("refreshList", pedalboards.size()+"");

        recyclerView.getAdapter().notifyDataSetChanged();
        setContainersState(false, false);
    }

    /**
     * Precedence for a logged-in user is error, then loading, then list or empty view; for example
     * authorized, loading true, error false and 0 pedalboards shows only the loading view. When
     * not logged in, only the not-authorized view shows, plus the error view if error is true.
     */
    private void setContainersState(boolean loading, boolean error) {
        if (accountManager != null && pedalboardsManager != null) {
            boolean authorized = accountManager.isUserLoggedIn();
            boolean hasPedalboards = pedalboards.size() > 0;

            errorView.setVisibility(error ? View.VISIBLE : View.GONE);
            notAuthorizedContainer.setVisibility(authorized ? View.GONE : View.VISIBLE);
            loadingContainer.setVisibility(authorized && loading && !error ? View.VISIBLE : View.GONE);
            noPedalboardsContainer.setVisibility(authorized && !error && !loading && !hasPedalboards ? View.VISIBLE : View.GONE);
            recyclerView.setVisibility(authorized && !error && !loading && hasPedalboards ? View.VISIBLE : View.GONE);

            // Updates the username label in the root layout, separate from the one in the logout
            // footer.
            if(accountManager.getAccount ()!=null){
                TextView loggedInAs = rootView.findViewById(R.id.logged_in_as_tv);
                loggedInAs.setText (accountManager.getAccount ().username);
            }
        }
    }

    private void addPedalboard(){
        startActivity(new Intent(getContext(), PedalboardCreateActivity.class));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_create_pedalboard) addPedalboard();
        // Always passes through to super, even after handling the create item.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        setMenuState(menu);
    }

    private void setMenuState(Menu menu){
        // The create item is shown only while a user is logged in; sign-in, sign-out and
        // pedalboard changes call invalidateOptionsMenu to re-run this.
        menu.findItem(R.id.menu_create_pedalboard).setVisible(accountManager.isUserLoggedIn());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first drops items left by earlier menus, so only this fragment's menu is shown.
        menu.clear();
        inflater.inflate(R.menu.menu_home_pedalboards, menu);

        setMenuState(menu);

    }
}
