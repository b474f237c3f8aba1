/*
 * Shows the referral cards for the vendor held by the activity-scoped ViewVendorViewModel in a
 * horizontal list that snaps one card at a time. Each vendor the view model emits is bound: the
 * adapter gets the country, bonus type and shop flag, and if the vendor has a referral program the
 * customer's invite for it is fetched. The reply rebuilds the list from the invite and the
 * vendor's program settings; a failed request hides the list. The two click callbacks open the
 * send-recommendation and invite-accept screens for the current vendor.
 */
package com.welvator.customer.fragments;

import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.PagerSnapHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welvator.common.AppComponent;
import com.welvator.common.api.ApiCallback;
import com.welvator.common.model.api.BonusType;
import com.welvator.common.model.api.ReferralInvite;
import com.welvator.common.model.api.ReferralProgram;
import com.welvator.common.model.api.Vendor;
import com.welvator.common.model.api.program.Program;
import com.welvator.common.model.api.program.ProgramType;
import com.welvator.common.model.api.program.bonus.ProgramSettingsBonus;
import com.welvator.common.model.categories.Categories;
import com.welvator.common.utils.ActivityUtils;
import com.welvator.common.utils.view.MarginItemDecoration;
import com.welvator.customer.R;
import com.welvator.customer.adapter.ReferralInviteAdapter;
import com.welvator.customer.activity.InviteAcceptActivity;
import com.welvator.customer.activity.SendRecommendationActivity;
import com.welvator.customer.api.CustomerApiAccessor;
import com.welvator.customer.arch.ViewVendorViewModel;
import com.welvator.customer.model.ReferralInviteItem;
import com.welvator.customer.referral.AcceptedInviteViewHolder;
import com.welvator.customer.referral.SendInviteViewHolder;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Response;

public class ReferralInvitesFragment extends Fragment implements AcceptedInviteViewHolder.OnInviteClickListener,
                                                                 SendInviteViewHolder.OnSendClickListener {

    private ReferralInviteAdapter adapter;
    private RecyclerView recyclerView;
    private ViewVendorViewModel viewModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // The view model is taken from the activity, so this fragment sees the same vendor as
            // other fragments of that activity.
            viewModel = ViewModelProviders.of(activity).get(ViewVendorViewModel.class);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_vendor_referral_invites, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // One margin, six times the card padding dimension, is given to both the adapter and the
        // item decoration.
        float margin = AppComponent.getInstance()
                .getResources()
                .getDimension(R.dimen.card_holder_top_bottom_padding) * 6f;
        adapter = new ReferralInviteAdapter(margin,
                this,
                this);
        recyclerView = view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        recyclerView.addItemDecoration(
                new MarginItemDecoration(
                        margin,
                        margin
                ));
        recyclerView.setAdapter(adapter);
        // The width is read in a posted task because the list has no measured size until it has
        // been laid out.
        recyclerView.post(
                () -> adapter.setWidth(recyclerView.getWidth())
        );
        new PagerSnapHelper().attachToRecyclerView(recyclerView);

        // Observers from an earlier view of this fragment are removed first, so binding a
        // recreated view does not add a second observer on the same vendor.
        viewModel.getVendor().removeObservers(this);
        viewModel.getVendor().observe(this, this::bindVendor);
    }

    private void bindVendor(Vendor vendor) {
        if (vendor == null) {
            return;
        }
        // BONUS is the default; only a BONUS_FIXED program supplies its own bonus type from its
        // settings.
        BonusType bonusType = BonusType.BONUS;
        Program program = vendor.getVendorProgram();
        if ((program != null) && (program.getType() == ProgramType.BONUS_FIXED)) {
            bonusType = ((ProgramSettingsBonus) program.settings).getBonusType();
        }
        adapter.setReferral(
                vendor.countryCode,
                bonusType,
                Categories.isShop(vendor.category)
        );

        ReferralProgram referralProgram = vendor.getReferralProgram();
        if (referralProgram == null) {
            // Without a referral program the list is hidden and no request is made.
            recyclerView.setVisibility(View.GONE);

        } else {
            recyclerView.setVisibility(View.VISIBLE);
            loadReferralInvite(
                    referralProgram.id,
                    (program != null) ? program.getType() : null,
                    (vendor.customerVendorRelation != null) && vendor.customerVendorRelation.isVendorSubscribed
            );
        }
    }

    private void loadReferralInvite(String referralId, ProgramType programType, boolean vendorSubscribed) {
        // A single item built from 1 is shown while loading, but only when the list is empty, so a
        // reload keeps the cards already shown.
        if (adapter.getItemCount() == 0) {
            // Show items optimistic while loading data
            ArrayList<ReferralInviteItem> items = new ArrayList<>();
            items.add(new ReferralInviteItem(1));
            adapter.setItems(items);
        }

        CustomerApiAccessor.getCustomerApi()
                .getReferralInvite(referralId)
                .enqueue(new ApiCallback<ReferralInvite>(getActivity(), false) {
                    @Override
                    public void onResponse(Call<ReferralInvite> call, Response<ReferralInvite> response, ReferralInvite result) {
                        if (!isAdded() || isDetached()
                                || ActivityUtils.isActivityDestroyed(ReferralInvitesFragment.this.getActivity())) {
                            return;
                        }
                        updateItems(result, programType, vendorSubscribed);
                    }

                    @Override
                    public void onFailure(Call<ReferralInvite> call, Throwable t) {
                        if (!isAdded() || isDetached()
                                || ActivityUtils.isActivityDestroyed(ReferralInvitesFragment.this.getActivity())) {
                            return;
                        }
                        recyclerView.setVisibility(View.GONE);
                        // A failed request hides the list and clears its items, including the
                        // loading item.
                        adapter.setItems(null);
                    }

                    @Override
                    public void onNotFound(Call<ReferralInvite> call, Response<ReferralInvite> response, String errorBody) {
                        if (!isAdded() || isDetached()
                                || ActivityUtils.isActivityDestroyed(ReferralInvitesFragment.this.getActivity())) {
                            return;
                        }
                        // A not-found reply is handled as having no invite: the list is rebuilt
                        // with the send card only, if its conditions hold.
                        updateItems(null, programType, vendorSubscribed);
                    }
                });
    }

    /**
     * Builds the list in order: the activated invite first, then the send card. For example, a
     * subscribed customer with an activated invite, a BONUS_FIXED program and an enabled referral
     * program that returns a bonus string gets two items; an unsubscribed customer without an
     * invite gets an empty list.
     */
    private void updateItems(ReferralInvite referralInvite, ProgramType programType, boolean vendorSubscribed) {
        ArrayList<ReferralInviteItem> items = new ArrayList<>();
        if (referralInvite != null && referralInvite.isActivated) {
            items.add(new ReferralInviteItem(3, referralInvite));
        }

        if (vendorSubscribed && (programType != null) && programType.canHasReferralProgram()) {
            // The vendor is read again from the view model at reply time instead of being passed
            // in, so it may be newer than the one that started the request.
            Vendor vendor = viewModel.getVendor().getValue();
            ReferralProgram program = null;
            if (vendor != null) {
                program = vendor.getReferralProgram();
            }
            if ((program != null) && program.isEnabled) {
                BonusType bonusType = null;
                switch (programType) {
                    case BONUS_FIXED:
                        Program vendorProgram = vendor.getVendorProgram();
                        if ((vendorProgram != null) && (vendorProgram.settings instanceof ProgramSettingsBonus)) {
                            bonusType = ((ProgramSettingsBonus) vendorProgram.settings).getBonusType();
                        }
                        // Falls back to BONUS when the program's settings are not bonus settings
                        // or give no type.
                        if (bonusType == null) {
                            bonusType = BonusType.BONUS;
                        }
                        String bonusesStr = program.getInviteBonuses(
                                vendor.countryCode,
                                bonusType
                        );
                        // No send card is added when the program returns no bonus text for this
                        // country and bonus type.
                        if (bonusesStr != null) {
                            items.add(new ReferralInviteItem(2, bonusesStr));
                        }
                        break;

                    // Other program types add no send card even when they allow referrals.
                    default:
                        // Do nothing
                }
            }
        }
        adapter.setItems(items);
    }

    @Override
    public void onSendClicked() {
        // Does nothing until the view model holds a vendor; the referral program id passed on may
        // still be null.
        Vendor vendor = viewModel.getVendor().getValue();
        if (vendor == null) {
            return;
        }
        ReferralProgram referralProgram = vendor.getReferralProgram();
        String referralProgramId = null;
        if (referralProgram != null) {
            referralProgramId = referralProgram.id;
        }
        SendRecommendationActivity.start(
                getContext(),
                referralProgramId,
                vendor
        );
    }

    @Override
    public void onInviteClicked(ReferralInvite invite) {
        // Opens the invite accept screen for the clicked invite.
        InviteAcceptActivity.startWithInvite(
                getContext(),
                invite
        );
    }
}
