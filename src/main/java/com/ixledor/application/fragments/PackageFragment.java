/*
 * Shows one subscription package card chosen by its single argument. "PCEA" inflates the premium
 * layout, whose sign-up button opens PremiumPayment, and "RUACH" inflates the corporate layout,
 * whose button opens CorporatePayment. After inflating, it scales the card's maximum elevation by
 * PackageAdapter's factor and exposes the card through getCardView.
 */
package com.ixledor.application.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.blogspot.atifsoftwares.animatoolib.Animatoo;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.thekhaeng.pushdownanim.PushDownAnim;
import com.ixledor.application.R;
import com.ixledor.application.activity.CorporatePayment;
import com.ixledor.application.activity.PremiumPayment;
import com.ixledor.application.adapter.PackageAdapter;

public class PackageFragment extends Fragment {

    private static final String ARG_PARAM1 = "param1";

    private String mParam1;

    private CardView mCardView;
    View view;

    RelativeLayout sign_up_corporate, sign_up_premium;
    private FirebaseAnalytics mFirebaseAnalytics;

    public PackageFragment() {
        // Required empty public constructor
    }

    /**
     * The code passed here picks the layout in onCreateView, so the fragment must be built through
     * this method for mParam1 to be set.
     */
    public static PackageFragment newInstance(String param1) {
        PackageFragment fragment = new PackageFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // mParam1 must be "PCEA" or "RUACH", since view is assigned only in these two branches and
        // is used right after them.
        if(mParam1.equals("PCEA")){
            view = inflater.inflate(R.layout.package_adapter_premium, container, false);
            sign_up_premium = (RelativeLayout)view.findViewById(R.id.sign_up);
            PushDownAnim.setPushDownAnimTo(sign_up_premium).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(view.getContext(), PremiumPayment.class));
                    // Slide-up comes after startActivity so it animates the payment screen's
                    // entry.
                    Animatoo.animateSlideUp(view.getContext());
                }
            });
        }else if(mParam1.equals("RUACH")){

            view = inflater.inflate(R.layout.package_adapter_corporate, container, false);
            sign_up_corporate = (RelativeLayout)view.findViewById(R.id.sign_up);
            PushDownAnim.setPushDownAnimTo(sign_up_corporate).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(view.getContext(), CorporatePayment.class));
                    Animatoo.animateSlideUp(view.getContext());
                }
            });
        }


        // Both layouts must contain a CardView with the id cardView, because this lookup is shared
        // by both branches.
        mCardView = (CardView) view.findViewById(R.id.cardView);
        // The maximum is the starting elevation times the factor, which sets how high a caller can
        // later raise the card's elevation through getCardView.
        mCardView.setMaxCardElevation(mCardView.getCardElevation() * PackageAdapter.MAX_ELEVATION_FACTOR);

        if (getLifecycleActivity() != null) {
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(getLifecycleActivity());
        }

        return view;
    }

    /**
     * Null until onCreateView has run.
     */
    public CardView getCardView() {
        return mCardView;
    }

    /** The hosting activity, as getActivity() gives it; the calls here use this name. */
    private androidx.fragment.app.FragmentActivity getLifecycleActivity() {
        return getActivity();
    }
}
