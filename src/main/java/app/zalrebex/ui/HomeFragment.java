/*
 * Home screen with three image buttons; each tap starts one activity: MusicActivity,
 * CoffeeActivity or LifeActivity. The layout is inflated in onCreateView, then initView finds the
 * buttons and setLister registers this fragment as their click listener.
 */
package app.zalrebex.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.zalrebex.R;

public class HomeFragment extends Fragment implements View.OnClickListener {

    private ImageView menu_music;
    private ImageView menu_coffee;
    private ImageView menu_life;

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with a null parent, so the container argument is not used.
        View view = LayoutInflater.from(getActivity()).inflate(
                R.layout.home_fragment, null);
        initView(view);

        setLister();

        return view;
    }

    private void initView(View view) {
        menu_music = (ImageView) view.findViewById(R.id.menu_music);
        menu_coffee = (ImageView) view.findViewById(R.id.menu_coffee);
        menu_life = (ImageView) view.findViewById(R.id.menu_life);
    }

    /**
     * initView must run first, or the buttons are still null here.
     */
    private void setLister() {
        menu_music.setOnClickListener(this);
        menu_coffee.setOnClickListener(this);
        menu_life.setOnClickListener(this);
    }

    /**
     * Each branch starts a new activity with an explicit Intent and leaves this fragment in place.
     * Clicks from any other view do nothing.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.menu_music:
                Intent intent = new Intent(getActivity(),MusicActivity.class);
                startActivity(intent);
                break;
            case R.id.menu_coffee:
                Intent coffeeIntent = new Intent(getActivity(),CoffeeActivity.class);
                startActivity(coffeeIntent);
                break;
            case R.id.menu_life:
                Intent lifeIntent = new Intent(getActivity(),LifeActivity.class);
                startActivity(lifeIntent);
                break;
            default:
                break;
        }
    }
}
