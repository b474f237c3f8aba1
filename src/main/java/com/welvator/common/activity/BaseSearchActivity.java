/*
 * Runs a search screen with a query field, a history list and a results fragment supplied by the
 * subclass. Typing schedules the trimmed query into SearchViewModel: after 500 ms while text is
 * present, immediately when the field is empty. The history list, fed by a subscription to the
 * history for getHistoryType, is shown only while the query is empty and the adapter has items.
 * Picking a history entry fills the field, which starts a search. The query survives recreation,
 * and the subscription is disposed in onDestroy.
 */
package com.welvator.common.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.welvator.common.AppComponent;
import com.welvator.common.AppResources;
import com.welvator.common.adapter.SuggestionsAdapter;
import com.welvator.common.arch.viewmodel.SearchViewModel;
import com.welvator.common.utils.view.DebouncedClicks;

import io.reactivex.disposables.Disposable;

public abstract class BaseSearchActivity extends AppCompatActivity {

    private static final String stateKeyQuery = BaseSearchActivity.class.getName() + ".STATE_QUERY";

    /**
     * Created as the activity is constructed on the main thread, so its Looper is the main one and
     * searchRunnable can touch views.
     */
    private final Handler handler = new Handler();

    private RecyclerView historyList;
    private View historyDivider;

    private EditText queryField;
    private SuggestionsAdapter historyAdapter;
    private SearchViewModel searchViewModel;
    private Disposable historySubscription;

    /**
     * Whitespace-only text trims to an empty query and brings history back. The trimmed query,
     * empty or not, always goes to the view model.
     */
    private Runnable searchRunnable = () -> {
        String query = queryField.getText().toString().trim();
        if (query.length() > 0) {
            hideHistory();
        } else {
            updateHistoryVisibility();
        }
        searchViewModel.setQuery(query);
    };

    protected abstract String getHistoryType();

    @Override
    @SuppressLint("CheckResult")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutRes.activity_base_search);

        searchViewModel = ViewModelProviders.of(this).get(SearchViewModel.class);

        // Cancelled is the default result, so leaving without the subclass setting one reports a
        // cancel.
        setResult(Activity.RESULT_CANCELED);
        setSupportActionBar(findViewById(AppResources.IdRes.toolbar));
        ActionBar actionBar = getSupportActionBar();
        assert actionBar != null;

        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);

        DebouncedClicks.setOnDebouncedClickListenerById(this, AppResources.IdRes.button_back, view -> onBackPressed());

        View clearButton = findViewById(AppResources.IdRes.button_clear);
        clearButton.setVisibility(View.GONE);
        // Clearing fires afterTextChanged with length 0, which runs the search at once.
        clearButton.setOnClickListener(view -> queryField.setText(""));

        queryField = findViewById(AppResources.IdRes.edit_query);
        queryField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                clearButton.setVisibility(editable.length() > 0 ? View.VISIBLE : View.GONE);
                // Each keystroke cancels the pending run. Typing "cat" quickly therefore runs one
                // search, 500 ms after the last key.
                scheduleSearch(editable.length() > 0);
            }
        });

        // Hides the keyboard and sets the text, which schedules a search. It moves the cursor to
        // the end and hides history at once rather than after the delay.
        historyAdapter = new SuggestionsAdapter(s -> {
            InputMethodManager imm = AppComponent.getInstance().getInputMethodManager();
            imm.hideSoftInputFromWindow(queryField.getWindowToken(), 0);

            queryField.setText(s);
            queryField.setSelection(queryField.length());
            hideHistory();
        });

        historySubscription = AppComponent.getInstance().getSearchHistory().observeQueries(getHistoryType())
                .subscribe(historyAdapter::setItems);

        historyList = findViewById(AppResources.IdRes.recyclerview_history);
        historyList.setLayoutManager(new LinearLayoutManager(this));
        historyList.setAdapter(historyAdapter);
        historyList.setHasFixedSize(false);
        historyDivider = findViewById(AppResources.IdRes.history_divider);

        // Restored text fires the watcher and so a delayed search. A fresh start instead focuses
        // the field, opens the keyboard and shows any history already loaded.
        if (savedInstanceState != null) {
            String query = savedInstanceState.getString(stateKeyQuery);
            queryField.setText(query);
            queryField.setSelection(queryField.length());
        } else {
            queryField.requestFocus();
            InputMethodManager imm = AppComponent.getInstance().getInputMethodManager();
            imm.showSoftInput(queryField, 0);
            updateHistoryVisibility();
        }
        // After recreation the fragment manager restores the existing results fragment; replacing
        // it again would discard it.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(AppResources.IdRes.layout_content, createResultsFragment())
                    .commit();
        }
    }

    protected abstract Fragment createResultsFragment();

    @Override
    protected void onDestroy() {
        if (historySubscription != null) {
            historySubscription.dispose();
        }
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the last query actually run, not the field text, so text typed within the 500 ms
        // window is not saved.
        outState.putString(stateKeyQuery, searchViewModel.getQuery());
    }

    private void scheduleSearch(boolean delay) {
        // Removing first keeps at most one pending search.
        handler.removeCallbacks(searchRunnable);
        if (delay) {
            handler.postDelayed(searchRunnable, 500);
        } else {
            handler.post(searchRunnable);
        }
    }

    private void updateHistoryVisibility() {
        if (historyAdapter.getItemCount() > 0) {
            historyDivider.setVisibility(View.VISIBLE);
            historyList.setVisibility(View.VISIBLE);
        } else {
            historyDivider.setVisibility(View.GONE);
            historyList.setVisibility(View.GONE);
        }
    }

    private void hideHistory() {
        historyDivider.setVisibility(View.GONE);
        historyList.setVisibility(View.GONE);
    }
}
