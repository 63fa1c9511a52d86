package app.image;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

// the transition the app's image loads use
public class GlideOptions {

    public static DrawableTransitionOptions defaultTransition() {
        return DrawableTransitionOptions.withCrossFade();
    }
}
