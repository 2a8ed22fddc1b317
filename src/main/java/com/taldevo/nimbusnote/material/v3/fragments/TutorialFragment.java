/*
 * Shows one of four tutorial slides as foreground content over the screen. Each "got it" press
 * hands a new instance for the next slide to the activity's content manager, and after the fourth
 * slide the tutorial removes itself, stores a completion flag in preferences and shows a
 * notes-list tooltip. The current slide comes from the arguments unless Icepick restored one, and
 * it decides which layout is inflated. A back press removes the slide without storing the flag.
 */
package com.taldevo.nimbusnote.material.v3.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.bvblogic.nimbusnote.R;
import com.taldevo.nimbusnote.application.App;
import com.taldevo.nimbusnote.material.v3.interfaces.IContentManager;
import com.taldevo.nimbusnote.material.v3.interfaces.IFragmentIndex;
import com.taldevo.nimbusnote.material.v3.interfaces.OnBackPressedImpl;
import com.taldevo.nimbusnote.material.v3.utils.ToolTipManager;

import icepick.Icepick;
import icepick.Icicle;

public class TutorialFragment extends Fragment implements OnBackPressedImpl, IFragmentIndex {

    private Button btnGotIt;

    @Icicle
    int layoutRes;
    public enum TUTORIAL {FIRST, SECOND, THREE, FOUR}

    @Icicle
    TUTORIAL currTutorial;

    private static final String _TUTORIAL = "TUTORIAL";

    @Override
    public int getFragmentIndex() {
        // Fixed index reported through IFragmentIndex.
        return 0;
    }

    @Override
    public boolean onBackPressed() {
        ((IContentManager)getActivity()).removeForegroundContent(this);
        return true;
    }

    public static TutorialFragment getInstance (TUTORIAL tutorial) {
        TutorialFragment tutorialFragment = new TutorialFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(_TUTORIAL, tutorial);
        tutorialFragment.setArguments(bundle);
        return tutorialFragment;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Icepick.saveInstanceState(this, outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Icepick.restoreInstanceState(this, savedInstanceState);

        // A restored slide wins over the argument, so recreation shows the slide that was on
        // screen.
        if(getArguments() != null && currTutorial == null) {
            currTutorial = (TUTORIAL) getArguments().getSerializable(_TUTORIAL);
        }

        initLayoutRes();
    }

    private void initLayoutRes () {
        // Needs currTutorial to be set, because a switch on a null enum throws
        // NullPointerException.
        switch (currTutorial) {
            case FIRST: {
                layoutRes = R.layout.fragment_tutorial_1_material;
                break;
            }
            case SECOND: {
                layoutRes = R.layout.fragment_tutorial_2_material;
                break;
            }
            case THREE: {
                layoutRes = R.layout.fragment_tutorial_3_material;
                break;
            }
            case FOUR: {
                layoutRes = R.layout.fragment_tutorial_4_material;
                break;
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // layoutRes was chosen in onCreate, so creation must finish before the view is inflated.
        View rootView = inflater.inflate(layoutRes, null, false);
        initUI(rootView);
        initListeners();
        return rootView;
    }

    private void initUI (View rootView) {
        btnGotIt = rootView.findViewById(R.id.btn_got_it);
        rootLayout = rootView.findViewById(R.id.root_container);
    }
    private RelativeLayout rootLayout;
    private void initListeners () {
        btnGotIt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextTutorialSlide();
            }
        });

        // Swallows clicks so they don't reach the content underneath
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    private void nextTutorialSlide () {
        // Advances this instance's slide and then passes a fresh fragment for it to the activity;
        // for example SECOND becomes THREE and the fourth layout is inflated next.
        switch (currTutorial) {
            case FIRST: {
                currTutorial = TUTORIAL.SECOND;
                break;
            }
            case SECOND: {
                currTutorial = TUTORIAL.THREE;
                break;
            }
            case THREE: {
                currTutorial = TUTORIAL.FOUR;
                break;
            }
            case FOUR: {
                ((IContentManager) getActivity()).removeForegroundContent(this);
                // Stores true under "NimbusNote_3.0_tutorial" once the last slide is confirmed.
                App.getAppPreferences().putBoolean("NimbusNote_3.0_tutorial", true);
                ToolTipManager.showNotesListViewModeToolTip(getActivity());
                // Returns early so no further slide is shown after the tutorial is removed.
                return;
            }
        }

        ((IContentManager)getActivity()).setForegroundContent(getInstance(currTutorial));
    }
}
