package tr.com.obbetec.invidyo.activity.fragment.setup;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import app.ui.BaseFragment;

import tr.com.obbetec.invidyo.activity.SetupActivity;

/**
 * First setup step when no camera model was given: one button per SetupActivity.CamModel. A tap
 * stores the model in the host's setupModel and moves on the way SetupActivity.onCreate does for a
 * known model: location when it is off, wifi in reset mode, and name otherwise.
 */
public class ChooseCamFragment
        extends BaseFragment
{
    @Override
    public View onCreateView( LayoutInflater inflater,
                              ViewGroup container,
                              Bundle savedInstanceState )
    {
        LinearLayout list = new LinearLayout( inflater.getContext() );
        list.setOrientation( LinearLayout.VERTICAL );
        list.setGravity( Gravity.CENTER );
        for( final SetupActivity.CamModel model : SetupActivity.CamModel.values() )
        {
            Button button = new Button( inflater.getContext() );
            button.setText( model.name() );
            button.setOnClickListener( new View.OnClickListener()
            {
                @Override
                public void onClick( View v )
                {
                    SetupActivity activity = (SetupActivity) getActivity();
                    if( activity == null )
                        return;
                    activity.setupModel = model;
                    if( ! activity.isLocationEnabled() )
                        activity.showLocationStep( 3 );
                    else if( activity.resetMode )
                        activity.showWifiStep( 3, "" );
                    else
                        activity.showNameStep( 3 );
                }
            } );
            list.addView( button );
        }
        rootView = list;
        return rootView;
    }
}
