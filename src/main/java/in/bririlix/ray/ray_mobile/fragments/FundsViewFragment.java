/*
 * Shows a trading account's fund and margin figures and opens the pay-in and pay-out pages. A load
 * starts when the page becomes visible or is pulled to refresh; it resets stringBuilder and
 * selectedSegmentType, then getFundsDetails asks for EQ, COM and CASH in turn, each successful
 * reply appending one block of lines and starting the next request. The combined text is styled
 * and put into tv_details only when the third reply arrives. Every request sends the saved
 * auth_token, and any 401 reply wipes the default preferences and sends the user to the login
 * screen. Connectivity changes and offline loads show a coloured Snackbar and switch the
 * empty-state filler based on whether tv_details holds any text.
 */
package in.bririlix.ray.ray_mobile.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;

import in.bririlix.ray.ray_mobile.R;
import in.bririlix.ray.ray_mobile.activities.LoginKtActivity;
import in.bririlix.ray.ray_mobile.adapter.CashAdapter;
import in.bririlix.ray.ray_mobile.api.ApiClient;
import in.bririlix.ray.ray_mobile.api.ApiInterface;
import in.bririlix.ray.ray_mobile.app.MyApplication;
import in.bririlix.ray.ray_mobile.model.CashItem;
import in.bririlix.ray.ray_mobile.network.NetworkChangeReceiver;
import in.bririlix.ray.ray_mobile.utils.Utils;

import java.util.ArrayList;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;


/**
 * Fragment for the funds page; it also receives network changes from NetworkChangeReceiver once
 * registered in onViewCreated.
 */
public class FundsViewFragment extends Fragment implements NetworkChangeReceiver.NetworkChangeReceiverListener, View.OnClickListener {

    private final String TAG = CashFragment.class.getSimpleName();
    public static final ArrayList<CashItem> cashItem = new ArrayList<>();
    /**
     * Default shared preferences holding auth_token; a 401 reply clears every key in them.
     */
    private SharedPreferences prefs1 = null;
    private CashAdapter cashAdapter = null;
    private SwipeRefreshLayout swipeRefreshLayout = null;
    /**
     * Last Snackbar built by showSnack; null until then, which is why dismissSnackBar wraps its
     * call in a catch.
     */
    private Snackbar snackbar;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Empty-state container, found in emptyStateInit; it must be set before enableEmptyState or
     * showSnack run.
     */
    private LinearLayout filler;
    private TextView tv_details;
    /**
     * Text collected across the three segment replies of one load; the instance itself also serves
     * as the load's identity, because each new load replaces it.
     */
    private StringBuilder stringBuilder;
    /**
     * Segment the next getFundsDetails request asks for; cycles EQ -> COM -> CASH -> EQ as replies
     * succeed, so it reads EQ again only after a full load finishes.
     */
    private String selectedSegmentType = "EQ";
    /**
     * comFundPosition and cashFundPosition are character offsets in stringBuilder where the
     * COMMODITY and MTF headings start, taken just before each heading is appended; the EQUITY
     * heading starts at offset 0.
     */
    private int eqFundPosition = 0, comFundPosition = 0, cashFundPosition = 0;
    private TextView title_com;
    private TextView title_cash;
    private TextView title_eq;


    /**
     * Called by the pager when the page's visibility changes; before onCreateView the view is
     * null, so such early calls do nothing and onViewCreated replays the call.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && getView() != null) {
            if (NetworkChangeReceiver.isConnected()) {
                dismissSnackBar();
                // Shows the spinner at once so the user sees the load began before the first
                // reply.
                swipeRefreshLayout.setRefreshing(true);
                // A fresh builder and segment start a new load; replies still in flight for an
                // older builder are dropped by the chain check in getFundsDetails.
                stringBuilder = new StringBuilder();
                selectedSegmentType = "EQ";
                getFundsDetails();
            } else {
                // Offline: no request is made; the red snackbar is shown and the empty state
                // follows tv_details.
                checkConnection();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_funds, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        prefs1 = PreferenceManager.getDefaultSharedPreferences(getActivity());
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.textColorGreen);


        ImageView payInView = view.findViewById(R.id.pay_in);
        TextView payInLabel = view.findViewById(R.id.tv_payin);
        TextView payOutLabel = view.findViewById(R.id.tv_payout);
        tv_details = view.findViewById(in.enrichbroking.hunt.R.id.tv_details);

        // Theme choice lives in a separate "theme" preferences file; a missing value reads as ""
        // and keeps the layout's default text colour, while "dark" in any case switches to a
        // lighter one.
        SharedPreferences preferences = getActivity().getApplicationContext().getSharedPreferences("theme", Context.MODE_PRIVATE);
        String darkMode = preferences.getString("theme", "");
        if (darkMode.equalsIgnoreCase("dark")) {
            tv_details.setTextColor(ContextCompat.getColor(getContext(), R.color.medium_snow));
        }

        stringBuilder = new StringBuilder();
        // Registers this fragment so onNetworkConnectionChanged is called on connectivity changes.
        MyApplication.getInstance().setConnectivityListener(this);
        emptyStateInit(view);

            /*funds refresh page works here*/
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (NetworkChangeReceiver.isConnected()) {
                    dismissSnackBar();
                    stringBuilder = new StringBuilder();
                    selectedSegmentType = "EQ";
                    getFundsDetails();
                } else {
                    checkConnection();
                }
                // Runs as soon as the request is queued, not when it is answered; the reply
                // callbacks clear the spinner again as each request ends.
                swipeRefreshLayout.setRefreshing(false);
            }
        });

        // The pay-in icon logs a "cash" analytics event with type "pay in" before fetching; the
        // pay-in and pay-out text labels skip the analytics event.
        payInView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("type", "pay in");
                mFirebaseAnalytics.logEvent("cash", bundle);
                getPayIn();
            }
        });

        payInLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getPayIn();
            }
        });

        payOutLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getPayOut();
            }
        });

        // a page the pager showed before its view existed loads now
        if (getUserVisibleHint()) {
            // getView() already returns the new view inside onViewCreated, so this replayed call
            // passes the null check and starts the load.
            setUserVisibleHint(true);
        }
    }

    @Override
    public void onClick(View view) {
        view.getId();
    }

    /**
     * Resets all three segment titles to blue-grey first, so the chosen one ends up as the only
     * one in medium blue.
     */
    private void updateHoldingTypeUI(TextView selectedTitle) {
        title_eq.setTextColor(ContextCompat.getColor(getContext(), R.color.blue_grey));
        title_com.setTextColor(ContextCompat.getColor(getContext(), R.color.blue_grey));
        title_cash.setTextColor(ContextCompat.getColor(getContext(), R.color.blue_grey));
        selectedTitle.setTextColor(ContextCompat.getColor(getContext(), R.color.medium_blue));
    }


    /**
     * Fetches one segment's cash positions for selectedSegmentType and, on success, appends its
     * block and either requests the next segment or, after CASH, displays all three blocks.
     */
    private void getFundsDetails() {

        Call<JsonNode> call = ApiClient.getClient(getActivity()).create(ApiInterface.class).getFundsDetails("application/json",
                prefs1.getString("auth_token", ""), selectedSegmentType);
        // Captures the builder this request belongs to; a request chained from a reply reuses the
        // same builder, so it passes the check below, while a reset in between gives it a
        // different one.
        final StringBuilder chain = stringBuilder;
        try {
            // swipeRefreshLayout is null until onViewCreated runs; the catch lets the request go
            // ahead without a spinner.
            swipeRefreshLayout.setRefreshing(true);
        } catch (NullPointerException e) {

        }
        call.enqueue(new Callback<JsonNode>() {
            @Override
            public void onResponse(retrofit2.Call<JsonNode> call, Response<JsonNode> response) {
                Log.e(TAG, "" + response);
                if (chain != stringBuilder) {
                    return; // a newer refresh started its own chain
                }
                if (response.code() == 200) {
                    try {

                        // The Jackson body is turned back into text and re-parsed as org.json;
                        // status must be "success" and message empty, otherwise nothing is
                        // appended and the chain ends quietly.
                        JSONObject jsonObject = new JSONObject(response.body().toString());
                        if (jsonObject.has("status") && jsonObject.getString("status").equalsIgnoreCase("success") && jsonObject.getString("message").equalsIgnoreCase("")) {
                            jsonObject = jsonObject.getJSONObject("data").getJSONObject("cash_positions");

                            // segments are fetched one after another: EQ -> COM -> CASH, then shown together
                            switch (selectedSegmentType) {
                                case "EQ":
                                    stringBuilder.append("EQUITY \n");
                                    selectedSegmentType = "COM";
                                    break;
                                case "COM":
                                    // Offset example: if the EQUITY block left the text 420
                                    // characters long, comFundPosition becomes 420 and "COMMODITY"
                                    // starts there.
                                    comFundPosition = stringBuilder.toString().length();
                                    stringBuilder.append("COMMODITY \n");
                                    selectedSegmentType = "CASH";
                                    break;
                                case "CASH":
                                    cashFundPosition = stringBuilder.toString().length();
                                    stringBuilder.append("MTF \n");
                                    selectedSegmentType = "EQ";
                                    break;
                            }

                            // Each line reads "LABEL  ->  value"; values from getString are
                            // appended as the server sent them, while computed values are Doubles
                            // and print as e.g. 800.0.
                            stringBuilder.append("LEDGER BALANCE").append("  ->  ")
                                    .append(jsonObject.getString("opening_balance")).append("  \n");
                            stringBuilder.append("COLLATERAL VALUE").append("  ->  ")
                                    .append(jsonObject.getString("stock_valuation")).append("  \n");
                            stringBuilder.append("PAY IN").append("  ->  ")
                                    .append(jsonObject.getString("payin_amt")).append("  \n");
                            stringBuilder.append("PAY OUT").append("  ->  ")
                                    .append(jsonObject.getString("notional_cash")).append("  \n");
                            stringBuilder.append("MARGIN UTILIZED").append("  ->  ")
                                    .append(jsonObject.getString("utilized_amount")).append("  \n");
                            stringBuilder.append("DIRECT COLLATERAL").append("  ->  ")
                                    .append(jsonObject.getString("direct_collateral_value")).append("  \n");
                            // ADHOC = adhoc + branchadhoc - (direct_collateral_value +
                            // notional_cash); e.g. 1000 + 200 - (300 + 100) = 800.0. A value that
                            // is not a number makes parseDouble throw, which ends the chain in the
                            // catch below.
                            Double adhoc = Double.parseDouble(jsonObject.getString("adhoc"));
                            adhoc += Double.parseDouble(jsonObject.getString("branchadhoc"));
                            adhoc -= Double.parseDouble(jsonObject.getString("direct_collateral_value"))
                                    + Double.parseDouble(jsonObject.getString("notional_cash"));
                            stringBuilder.append("ADHOC").append("  ->  ")
                                    .append(adhoc)
                                    .append("  \n");
                            stringBuilder.append("SPAN MARGIN").append("  ->  ")
                                    .append(jsonObject.getString("span_margin")).append("  \n");
                            stringBuilder.append("EXPOSURE MARGIN").append("  ->  ")
                                    .append(jsonObject.getString("exposure_margin")).append("  \n");
                            stringBuilder.append("F & O SPREAD").append("  ->  ")
                                    .append(jsonObject.getString("nfo_spread_benefit")).append("  \n");
                            stringBuilder.append("CURRENCY SPREAD").append("  ->  ")
                                    .append(jsonObject.getString("cdsspreadbenefit")).append("  \n");

                            // CASH & CARRY = utilized_amount minus the sum of span, exposure,
                            // booked P&L, unrealised MTM, CO and BO margins; e.g. 5000 - (1000 +
                            // 500 + 200 + 100 + 50 + 50) = 3100.0.
                            Double cashAndCarry = Double.parseDouble(jsonObject.getString("utilized_amount"));
                            cashAndCarry -= Double.parseDouble(jsonObject.getString("span_margin"))
                                    + Double.parseDouble(jsonObject.getString("exposure_margin"))
                                    + Double.parseDouble(jsonObject.getString("booked_pnl"))
                                    + Double.parseDouble(jsonObject.getString("unrealised_mtom"))
                                    + Double.parseDouble(jsonObject.getString("co_margin_required"))
                                    + Double.parseDouble(jsonObject.getString("bo_margin_required"));
                            stringBuilder.append("CASH & CARRY").append("  ->  ")
                                    .append(cashAndCarry)
                                    .append("  \n");

                            // OTHER MARGINS = cnc_margin_used + scrip_basket_margin; e.g. 300 +
                            // 700 = 1000.0.
                            Double otherMargins = Double.parseDouble(jsonObject.getString("cnc_margin_used"));
                            otherMargins += Double.parseDouble(jsonObject.getString("scrip_basket_margin"));
                            stringBuilder.append("OTHER MARGINS").append("  ->  ")
                                    .append(otherMargins)
                                    .append("  \n");
                            stringBuilder.append("NRML + MIS + SPL").append("  ->  ")
                                    .append(jsonObject.getString("scrip_basket_margin")).append("  \n");
                            stringBuilder.append("COVER ORDER").append("  ->  ")
                                    .append(jsonObject.getString("co_margin_required")).append("  \n");
                            // MTF MARGIN = utilized_amount - (cnc_realized_mtom +
                            // cnc_unrealized_mtom); e.g. 5000 - (400 + 100) = 4500.0.
                            Double mtfMargin = Double.parseDouble(jsonObject.getString("utilized_amount"));
                            mtfMargin -= Double.parseDouble(jsonObject.getString("cnc_realized_mtom"))
                                    + Double.parseDouble(jsonObject.getString("cnc_unrealized_mtom"));
                            stringBuilder.append("MTF MARGIN").append("  ->  ")
                                    .append(mtfMargin)
                                    .append("  \n");

                            stringBuilder.append("REALIZED MTM").append("  ->  ")
                                    .append(jsonObject.getString("booked_pnl")).append("  \n");

                            // The extra blank line separates this segment's block from the next
                            // heading.
                            stringBuilder.append("UNREALIZED LOSS").append("  ->  ")
                                    .append(jsonObject.getString("unrealised_mtom")).append("  \n")
                                    .append("  \n");

                            // Built from the whole accumulated text on every successful reply,
                            // though only the reply that finishes the CASH step puts it on screen.
                            Spannable spannable = new SpannableString(stringBuilder.toString());

                            // highlight the segment headings
                            spannable.setSpan(new StyleSpan(Typeface.BOLD), 0, 6, 0);
                            // The three headings get the same bold, 1.5x, medium-blue styling;
                            // lengths 6, 10 and 4 start at offsets 0, comFundPosition and
                            // cashFundPosition.
                            spannable.setSpan(new RelativeSizeSpan(1.5f), 0, 6, 0);
                            spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.medium_blue)), 0, 6, 0);

                            spannable.setSpan(new StyleSpan(Typeface.BOLD), comFundPosition, comFundPosition + 10, 0);
                            spannable.setSpan(new RelativeSizeSpan(1.5f), comFundPosition, comFundPosition + 10, 0);
                            spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.medium_blue)), comFundPosition, comFundPosition + 10, 0);

                            spannable.setSpan(new StyleSpan(Typeface.BOLD), cashFundPosition, cashFundPosition + 4, 0);
                            spannable.setSpan(new RelativeSizeSpan(1.5f), cashFundPosition, cashFundPosition + 4, 0);
                            spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.medium_blue)), cashFundPosition, cashFundPosition + 4, 0);

                            // The switch above set the segment back to EQ only in the CASH case,
                            // so the text is shown once all three blocks are in; after EQ or COM
                            // the next segment is requested with the same builder.
                            if (selectedSegmentType.equalsIgnoreCase("EQ")) {
                                tv_details.setText(spannable, TextView.BufferType.SPANNABLE);
                                enableEmptyState(false);
                            } else
                                getFundsDetails();
                        }

                    } catch (Exception ex) {
                        // Any parse, number or span error lands here and ends the chain with the
                        // old text still showing; the next load starts again from EQ.
                        Log.e(TAG, String.valueOf(ex));
                    }
                } else {
                    try {
                        // Unauthorised: every stored preference, auth_token included, is cleared,
                        // a logout message is shown, Utils.deleteStaticValues runs, and the login
                        // screen opens while this activity finishes.
                        if ((response.code()) == 401) {
                            SharedPreferences.Editor editor = prefs1.edit();
                            editor.clear();
                            editor.apply();
                            try {
                                // Wrapped separately so a failing toast does not stop the move to
                                // the login screen.
                                Toast.makeText(getActivity(), getString(R.string.logout_reason), Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {

                            }
                            Utils.deleteStaticValues();
                            Intent intent = new Intent(getActivity(), LoginKtActivity.class);
                            startActivity(intent);
                            getActivity().finish();
                        } else {
                            /*handle other types of errors here*/
                            Toast.makeText(getActivity(), getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                    }
                }
                try {
                    // Runs after both the success and error branches, so every answered request
                    // clears the spinner.
                    swipeRefreshLayout.setRefreshing(false);
                } catch (Exception e) {
                }
            }

            @Override
            public void onFailure(retrofit2.Call<JsonNode> call, Throwable t) {
                try {
                    swipeRefreshLayout.setRefreshing(false);
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Asks the server for a pay-in link and opens it; it shares the auth header, 401 logout and
     * error toast with getFundsDetails but keeps no state between calls.
     */
    private void getPayIn() {

        Call<JsonNode> call = ApiClient.getClient(getActivity()).create(ApiInterface.class).getPayIn("application/json",
                prefs1.getString("auth_token", ""));
        try {
            swipeRefreshLayout.setRefreshing(true);
        } catch (NullPointerException e) {

        }
        call.enqueue(new Callback<JsonNode>() {
            @Override
            public void onResponse(retrofit2.Call<JsonNode> call, Response<JsonNode> response) {
                Log.e(TAG, "" + response);
                if (response.code() == 200) {
                    try {

                        JSONObject jsonObject = new JSONObject(response.body().toString());
                        if (jsonObject.has("status") && jsonObject.getString("status").equalsIgnoreCase("success") && jsonObject.getString("message").equalsIgnoreCase("")) {
                            jsonObject = jsonObject.getJSONObject("data");
                            // Opens payin_url in whatever app handles ACTION_VIEW for that URI; if
                            // none does, startActivity throws and the catch below only logs it.
                            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(jsonObject.getString("payin_url")));
                            startActivity(i);
                        }

                    } catch (Exception ex) {
                        Log.e(TAG, String.valueOf(ex));
                    }
                } else {
                    try {
                        if ((response.code()) == 401) {
                            SharedPreferences.Editor editor = prefs1.edit();
                            editor.clear();
                            editor.apply();
                            try {
                                Toast.makeText(getActivity(), getString(R.string.logout_reason), Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {

                            }
                            Utils.deleteStaticValues();
                            Intent intent = new Intent(getActivity(), LoginKtActivity.class);
                            startActivity(intent);
                            getActivity().finish();
                        } else {
                            /*handle other types of errors here*/
                            Toast.makeText(getActivity(), getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                    }
                }
                try {
                    swipeRefreshLayout.setRefreshing(false);
                } catch (Exception e) {
                }
            }

            @Override
            public void onFailure(retrofit2.Call<JsonNode> call, Throwable t) {
                try {
                    swipeRefreshLayout.setRefreshing(false);
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Same flow as getPayIn, but asks for the pay-out link and opens payout_url.
     */
    private void getPayOut() {

        Call<JsonNode> call = ApiClient.getClient(getActivity()).create(ApiInterface.class).getPayout("application/json",
                prefs1.getString("auth_token", ""));
        try {
            swipeRefreshLayout.setRefreshing(true);
        } catch (NullPointerException e) {

        }
        call.enqueue(new Callback<JsonNode>() {
            @Override
            public void onResponse(retrofit2.Call<JsonNode> call, Response<JsonNode> response) {
                Log.e(TAG, "" + response);
                if (response.code() == 200) {
                    try {

                        JSONObject jsonObject = new JSONObject(response.body().toString());
                        if (jsonObject.has("status") && jsonObject.getString("status").equalsIgnoreCase("success") && jsonObject.getString("message").equalsIgnoreCase("")) {
                            jsonObject = jsonObject.getJSONObject("data");
                            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(jsonObject.getString("payout_url")));
                            startActivity(i);
                        }

                    } catch (Exception ex) {
                        Log.e(TAG, String.valueOf(ex));
                    }
                } else {
                    try {
                        if ((response.code()) == 401) {
                            SharedPreferences.Editor editor = prefs1.edit();
                            editor.clear();
                            editor.apply();
                            try {
                                Toast.makeText(getActivity(), getString(R.string.logout_reason), Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {

                            }
                            Utils.deleteStaticValues();
                            Intent intent = new Intent(getActivity(), LoginKtActivity.class);
                            startActivity(intent);
                            getActivity().finish();
                        } else {
                            /*handle other types of errors here*/
                            Toast.makeText(getActivity(), getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                    }
                }
                try {
                    swipeRefreshLayout.setRefreshing(false);
                } catch (Exception e) {
                }
            }

            @Override
            public void onFailure(retrofit2.Call<JsonNode> call, Throwable t) {
                try {
                    swipeRefreshLayout.setRefreshing(false);
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Finds the empty-state container and loads its image through Picasso; it must run before
     * showSnack, which switches this container.
     */
    private void emptyStateInit(View view) {
        filler = view.findViewById(R.id.filler);
        ImageView emptyStateImage = filler.findViewById(R.id.empty_state);
        Picasso.with(getActivity()).load(R.drawable.ic_today_black_48dp).into(emptyStateImage);
    }

    /**
     * GONE removes the filler from layout entirely, so tv_details takes its space.
     */
    private void enableEmptyState(Boolean flag) {
        if (flag)
            filler.setVisibility(View.VISIBLE);
        else
            filler.setVisibility(View.GONE);
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        // Called through the listener registered in onViewCreated; it only updates the snackbar
        // and empty state and never reloads the data.
        showSnack(isConnected);
    }

    /**
     * Reads the current state from NetworkChangeReceiver instead of waiting for a change callback.
     */
    private void checkConnection() {
        boolean isConnected = NetworkChangeReceiver.isConnected();
        showSnack(isConnected);
    }

    private void dismissSnackBar() {
        try {
            // Clearing the shared flag first means a later "back online" snackbar stays hidden
            // until an offline one is shown again.
            Utils.isNotConnectedShown = false;
            snackbar.dismiss();
        } catch (Exception ex) {

        }
    }

    /**
     * Builds a red, indefinite snackbar with RETRY when offline, or a green, short one when
     * online, and shows it only while Utils.isNotConnectedShown is set.
     */
    private void showSnack(boolean isConnected) {
        try {

            // Shows the empty state only when tv_details has no text yet, so figures from an
            // earlier load stay visible while offline.
            if (tv_details.length() == 0)
                enableEmptyState(true);
            else
                enableEmptyState(false);

            String message;
            View sbView;
            if (isConnected) {
                message = getActivity().getResources().getString(R.string.internet);
            } else {
                message = getActivity().getResources().getString(R.string.no_internet);
            }

            // The message text decides the branch: only the no-internet text leads to the red
            // snackbar and sets the shared flag.
            if (message.equalsIgnoreCase(getResources().getString(R.string.no_internet))) {
                Utils.isNotConnectedShown = true;
                snackbar = Snackbar.make(getActivity().findViewById(R.id.swipeRefreshLayout), message, Snackbar.LENGTH_INDEFINITE);
                sbView = snackbar.getView();
                sbView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.red));
                snackbar.setAction("RETRY", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // RETRY only re-checks while still offline, which rebuilds and shows the
                        // red snackbar again; when online it adds nothing further.
                        if (!NetworkChangeReceiver.isConnected())
                            checkConnection();
                    }
                });
                snackbar.setActionTextColor(ContextCompat.getColor(getActivity(), R.color.white));
            } else {
                snackbar = Snackbar.make(getActivity().findViewById(R.id.swipeRefreshLayout), message, Snackbar.LENGTH_SHORT);
                sbView = snackbar.getView();
                sbView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.textColorGreen));
            }

            TextView textView = sbView.findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);

            // The online snackbar shows only if an offline one was shown and dismissSnackBar has
            // not cleared the flag since; the offline branch always sets the flag, so that
            // snackbar is always shown.
            if (Utils.isNotConnectedShown)
                snackbar.show();
        } catch (NullPointerException ex) {
            /*ignored, when activity has not initialised*/
        }

    }
}
