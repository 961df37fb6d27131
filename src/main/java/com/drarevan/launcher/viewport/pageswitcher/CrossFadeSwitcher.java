package com.drarevan.launcher.viewport.pageswitcher;

/**
 * Based on basic switcher, but change current alpha changed see through.
 *
 */
public class CrossFadeSwitcher extends FadeSwitcher {

    @Override
    public void update ( float deltaX ) {
        super.update( deltaX );

        previous.setX( currentOffset - pageWidth );
        current.setX( currentOffset );
        next.setX( currentOffset + pageWidth );
    }

}
