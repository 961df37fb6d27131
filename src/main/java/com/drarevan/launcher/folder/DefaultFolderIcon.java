/*
 * Implements the default folder-icon look for launcher folder buttons. It lays out four thumbnails
 * in a 2×2 grid plus a hidden centered fifth one. It also runs view animations for hovering over
 * the icon, merging a dropped icon into a button to form a folder, adding an icon to an existing
 * folder, and collapsing a folder back into a single button. Effects that report completion share
 * the single mListener field. That listener is invoked once through a Handler posted on the
 * calling thread's looper and then cleared, so setEffectListener must be called before each effect
 * whose end the caller wants to hear about. The two drop effects temporarily move a thumbnail into
 * the folder button's container so it can travel from the drag view's position to its slot, then
 * put it back.
 */
package com.drarevan.launcher.folder;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.drarevan.launcher.FolderButton;
import com.drarevan.launcher.FolderButtonInfo;
import com.drarevan.launcher.LConfig;
import com.drarevan.launcher.R;
import com.drarevan.launcher.util.ViewAnimationListenerAdapter;

import java.util.List;

public class DefaultFolderIcon implements FolderIconTypeImp {

    @Override
    public void minIconLayout(List<View> folderThumbnails, List<FrameLayout.LayoutParams> thumbnailsParam, int folderThumbnailWidth) {
        // Runs only when there is one more params entry than the thumbnail count. The body then
        // uses entries 0–3 for the grid and entry 4 for the center, so any other list size leaves
        // the layouts untouched.
        if (thumbnailsParam.size() == LConfig.FOLDERBUTTON_THUMBNAIL_COUNT + 1) {
            int colnum = 2;
            // For a 100 px thumbnail area: allwidth = 95, width = (int)(95·0.8·0.95/2) = 36,
            // offset = 3, and firstX = firstY = (100−72−3)/2 = 12. Columns therefore start at 12
            // and 51, and rows likewise.
            int allwidth = (int) (folderThumbnailWidth * 0.95);
            int width = (int) ((allwidth * 0.8 * 0.95) / colnum);
            int offset = (int) (width * 0.1);
            int firstX = (folderThumbnailWidth - colnum * width - offset) / 2;
            int firstY = (folderThumbnailWidth - colnum * width - offset) / 2;
            for (int i = 0; i < 4; i++) {
                folderThumbnails.get(i).setVisibility(View.VISIBLE);
                thumbnailsParam.get(i).width = width;//params[width, height]
                thumbnailsParam.get(i).height = width;
                // Index i maps to column i % 2 and row i / 2, so entries 0 and 1 form the top row
                // and entries 2 and 3 the bottom row.
                thumbnailsParam.get(i).leftMargin = (i % colnum) * (width + offset) + firstX;
                thumbnailsParam.get(i).topMargin = (i / colnum) * (width + offset) + firstY;
            }
            thumbnailsParam.get(4).width = width;
            thumbnailsParam.get(4).height = width;
            // The fifth entry is centered within allwidth; with the numbers above, (95−36)/2 = 29.
            // It stays invisible until addButtonToFolderEffect reveals it.
            thumbnailsParam.get(4).leftMargin = (allwidth - width) / 2;
            thumbnailsParam.get(4).topMargin = (allwidth - width) / 2;
            folderThumbnails.get(4).setVisibility(View.INVISIBLE);
        }

    }

    @Override
    public void changeEnterOrLeaveEffect(boolean enter, final ImageView folderBackgroundImage, final ImageView folderImage) {
        // A null background makes the whole call a no-op, even when folderImage is present.
        if (folderBackgroundImage != null) {
            final ImageView view;
            // Without a folder image, the background itself gets the folder drawable and is
            // animated. Otherwise the background is hidden and the folder image is animated in its
            // place.
            if (folderBackgroundImage != null && folderImage == null) {
                folderBackgroundImage.setImageResource(R.drawable.ic_launcher_folder);
                folderBackgroundImage.setVisibility(View.VISIBLE);
                view = folderBackgroundImage;
            } else {
                folderBackgroundImage.setVisibility(View.INVISIBLE);
                folderImage.setVisibility(View.VISIBLE);
                view = folderImage;
            }
            // Entering grows the icon from 1.0 to 1.3 and leaving shrinks it back, both about the
            // background's center. fillAfter holds the final scale after the 150 ms run.
            ScaleAnimation folderBackgroundImageScaleAnimation = new ScaleAnimation(enter ? 1.0f : 1.3f, enter ? 1.3f : 1.0f,
                    enter ? 1.0f : 1.3f, enter ? 1.3f : 1.0f, folderBackgroundImage.getWidth() / 2, folderBackgroundImage.getHeight() / 2);
            folderBackgroundImageScaleAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
            folderBackgroundImageScaleAnimation.setDuration(150);
            folderBackgroundImageScaleAnimation.setFillAfter(true);
            view.clearAnimation();
            view.setAnimation(folderBackgroundImageScaleAnimation);
            folderBackgroundImageScaleAnimation.setAnimationListener(new ViewAnimationListenerAdapter() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    // Only leaving hides the animated view at the end; entering leaves it at the
                    // filled 1.3 scale. When folderImage exists it is the animated view, so it is
                    // hidden and then shown again at once. This effect never calls mListener.
                    if (!enter) {
                        view.clearAnimation();
                        view.setVisibility(View.INVISIBLE);
                        if (folderImage != null) {
                            folderImage.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
            folderBackgroundImageScaleAnimation.start();
        }
    }

    @Override
    public void folderChangeToButtonEffect(final ImageView folderImage, final View lastButtonThumnail) {
        if(folderImage != null && lastButtonThumnail != null) {
            // x is read once, before any scaling, and feeds the pivot computed below.
            final float x = lastButtonThumnail.getX();
            ValueAnimator.AnimatorUpdateListener animatorUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float val = (float) animation.getAnimatedValue();
                    // At value v, the thumbnail's scale runs linearly from 1 to r =
                    // folderWidth/thumbWidth while the folder image's scale runs from 1 to 0. The
                    // thumbnail thus grows to the folder icon's size as the folder image shrinks
                    // away.
                    lastButtonThumnail.setScaleX((folderImage.getWidth() * 1.0f / lastButtonThumnail.getWidth() - 1) * val + 1.0f);
                    lastButtonThumnail.setScaleY((folderImage.getHeight() * 1.0f / lastButtonThumnail.getHeight() - 1) * val + 1.0f);
                    folderImage.setScaleX(1.0f * (1 - val));
                    folderImage.setScaleY(1.0f * (1 - val));
                }
            };

            Animator.AnimatorListener endAnimatorListener = new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // Posting defers the callback until after the animator's end dispatch.
                    // Clearing the field makes the listener fire only once.
                    Handler handler = new Handler();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mListener != null) {
                                mListener.onAnimationEnd();
                                mListener = null;
                            }
                        }
                    });
                }
            };

            ValueAnimator lastImageAnimator = ValueAnimator.ofFloat(0, 1);
            lastImageAnimator.setInterpolator(new AccelerateInterpolator());
            lastImageAnimator.addUpdateListener(animatorUpdateListener);
            lastImageAnimator.addListener(endAnimatorListener);
            lastImageAnimator.setDuration(300);
            // This second call replaces the AccelerateInterpolator set above, so progress is
            // linear.
            lastImageAnimator.setInterpolator(new LinearInterpolator());
            // A pivot p shifts the left edge by p·(1−r) at full scale. With p = x/(r−1) that shift
            // is −x, so the grown thumbnail ends at its parent's left edge. For example, folder
            // 100 px, thumbnail 40 px and x = 15 give r = 2.5, p = 10 and a shift of −15. The same
            // value is used for Y.
            lastButtonThumnail.setPivotY((float) (x / (folderImage.getWidth() * 1.0f / lastButtonThumnail.getWidth() - 1)));
            lastButtonThumnail.setPivotX((float) (x / (folderImage.getWidth() * 1.0f / lastButtonThumnail.getWidth() - 1)));
            lastImageAnimator.start();
        }
    }

    @Override
    public void buttonChangeToFolderEffect(List<View> folderThumbnailImages, FolderButton folderButton, ImageView folderBackgroundImage, View dragView) {
        // Thumbnail 0 shrinks from the full icon size into its slot, while thumbnail 1 flies in
        // from the drag view.
        final View firstButtonThumnail = folderThumbnailImages.get(0);
        final View secondButtonThumnail = folderThumbnailImages.get(1);
        final ViewParent thumbnailContainer = secondButtonThumnail.getParent();
        int duration = 400;
        int[] movePos = new int[2];
        int[] dragViewPos = new int[2];
        int[] pagePos = new int[2];
        //first animation
        float firstButtonDistance = -firstButtonThumnail.getWidth() * 0.4f;
        // Makes the flying thumbnail start at launcher icon size; for example, an 80 px icon over
        // a 36 px thumbnail starts at about 2.22.
        float scaleRate = LConfig.LauncherPage.iconWidth * 1.0f / secondButtonThumnail.getWidth();
        float scaleRate2 = folderBackgroundImage.getWidth() * 1.0f / firstButtonThumnail.getWidth();
        AnimationSet firstButtonThumnailSet = new AnimationSet(true);
        ScaleAnimation firstButtonThumnailScale = new ScaleAnimation(scaleRate2, 1.0f, scaleRate2, 1.0f, 0, 0);
        TranslateAnimation firstButtonThumnail1Tran = new TranslateAnimation(firstButtonDistance, 0, firstButtonDistance, 0);
        AlphaAnimation firstButtonThumnailAlpha = new AlphaAnimation(0.6f, 1.0f);

        //second animation
        AnimationSet secondButtonThumnailSet = new AnimationSet(true);
        ScaleAnimation secondButtonThumnailScale = new ScaleAnimation(scaleRate, 1.0f, scaleRate, 1.0f, 0, 0);
        AlphaAnimation secondButtonThumnailAlpha = new AlphaAnimation(0.75f, 1.0f);
        //background
        AnimationSet folderBackgroundSet = new AnimationSet(true);
        ScaleAnimation folderBackgroundImageScaleAnimation = new ScaleAnimation(1.3f, 1.0f, 1.3f, 1.0f,
                folderBackgroundImage.getWidth() / 2, folderBackgroundImage.getHeight() / 2);


        //first animation
        firstButtonThumnail.clearAnimation();
        firstButtonThumnailSet.setFillAfter(true);
        firstButtonThumnailSet.setDuration(duration);
        firstButtonThumnailSet.setInterpolator(new AccelerateDecelerateInterpolator());
        firstButtonThumnailSet.addAnimation(firstButtonThumnailScale);
        firstButtonThumnailSet.addAnimation(firstButtonThumnail1Tran);
        firstButtonThumnailSet.addAnimation(firstButtonThumnailAlpha);
        firstButtonThumnail.setAnimation(firstButtonThumnailSet);
        firstButtonThumnailSet.start();

        //background
        folderBackgroundSet.setDuration(duration);
        folderBackgroundSet.setFillAfter(true);
        folderBackgroundSet.setInterpolator(new LinearInterpolator());
        folderBackgroundImage.clearAnimation();
        // The same AlphaAnimation instance sits in both sets, so the background fades from 0.6 to
        // 1 alongside thumbnail 0.
        folderBackgroundSet.addAnimation(firstButtonThumnailAlpha);
        folderBackgroundSet.addAnimation(folderBackgroundImageScaleAnimation);
        folderBackgroundImage.setAnimation(folderBackgroundSet);
        folderBackgroundSet.start();


        // The slot's screen position must be read before the thumbnail is detached, since
        // afterwards it no longer sits in that slot.
        secondButtonThumnail.getLocationOnScreen(movePos);//最终位置
        dragView.getLocationOnScreen(dragViewPos);
        // After the move, positions are made relative to the folder button's container. If the
        // thumbnail had no parent, pagePos stays 0,0 and the positions remain in screen
        // coordinates.
        if (thumbnailContainer != null) {
            ((ViewGroup) thumbnailContainer).removeView(secondButtonThumnail);
            folderButton.getContainer().addView(secondButtonThumnail);
            folderButton.getContainer().getLocationOnScreen(pagePos);
        }

        //comput relative position to page, xy are left,top

        movePos[0] -= pagePos[0];
        movePos[1] -= pagePos[1];

        // x moves to where an icon-wide box would be centered in the drag view, and y moves down
        // by 20% of the icon width. For example, a 120 px drag view with an 80 px icon gives x +=
        // 20 and y += 16.
        dragViewPos[0] += (dragView.getWidth() - LConfig.LauncherPage.iconWidth) / 2 - pagePos[0];
        dragViewPos[1] = (int) (dragViewPos[1] + LConfig.LauncherPage.iconWidth * 0.4 / 2) - pagePos[1];

        secondButtonThumnailScale.setDuration(duration);
        secondButtonThumnailScale.setFillAfter(true);
        // The end hook sits on the scale child. The post lets the current animation pass finish
        // before the thumbnail is detached again.
        secondButtonThumnailScale.setAnimationListener(new ViewAnimationListenerAdapter() {
            @Override
            public void onAnimationEnd(Animation animation) {
                Handler handler = new Handler();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        firstButtonThumnail.clearAnimation();
                        secondButtonThumnail.clearAnimation();
                        folderBackgroundImage.clearAnimation();
                        ViewParent container = secondButtonThumnail.getParent();
                        // addView appends the thumbnail to its original container rather than
                        // restoring its previous index.
                        if (container != null) {
                            ((ViewGroup) container).removeView(secondButtonThumnail);
                            ((ViewGroup) thumbnailContainer).addView(secondButtonThumnail);
                        }
                        if (mListener != null) {
                            mListener.onAnimationEnd();
                            mListener = null;
                        }
                    }
                });
            }
        });
        // TranslateAnimation offsets are relative to the view's own layout position, so
        // subtracting getLeft/getTop turns the container-relative start and end points into
        // deltas.
        TranslateAnimation secondButtonThumnailTran = new TranslateAnimation(dragViewPos[0] - secondButtonThumnail.getLeft(),
                movePos[0] - secondButtonThumnail.getLeft(), dragViewPos[1] - secondButtonThumnail.getTop(), movePos[1] - secondButtonThumnail.getTop());
        secondButtonThumnail.clearAnimation();
        secondButtonThumnailSet.setDuration(duration);
        secondButtonThumnailSet.setFillAfter(true);
        secondButtonThumnailSet.setInterpolator(new AccelerateDecelerateInterpolator());
        secondButtonThumnailSet.addAnimation(secondButtonThumnailScale);
        secondButtonThumnailSet.addAnimation(secondButtonThumnailTran);
        secondButtonThumnailSet.addAnimation(secondButtonThumnailAlpha);
        secondButtonThumnail.setAnimation(secondButtonThumnailSet);
        secondButtonThumnailSet.start();
    }

    @Override
    public void addButtonToFolderEffect(List<View> folderThumbnailImages, FolderButton folderButton, ImageView folderBackgroundImage, View dragView) {
        int duration = 400;
        // The target slot index is the folder's item count, capped at 4. With 2 items, thumbnail 2
        // (the bottom-left grid cell) is used. With 4 or more, the centered fifth thumbnail is
        // used and made visible.
        int num = ((FolderButtonInfo) folderButton.getInfo()).getFolderViewInfo().getItemsInfoList().size();

        int[] movePos = new int[2];
        int[] dragViewPos = new int[2];
        int[] pagePos = new int[2];

        if (num > 4)
            num = 4;

        final View minIcon2 = folderThumbnailImages.get(num);
        final ViewParent minIconContainer = minIcon2.getParent();
        final ScaleAnimation folderBackgroundImageScaleAnimation = new ScaleAnimation(1.3f, 1.0f, 1.3f, 1.0f,
                folderBackgroundImage.getWidth() / 2, folderBackgroundImage.getHeight() / 2);

        folderBackgroundImageScaleAnimation.setDuration(duration);
        folderBackgroundImageScaleAnimation.setFillAfter(true);
        folderBackgroundImageScaleAnimation.setInterpolator(new LinearInterpolator());
        folderBackgroundImage.clearAnimation();
        folderBackgroundImage.setAnimation(folderBackgroundImageScaleAnimation);
        folderBackgroundImageScaleAnimation.start();

        // Read before reparenting, for the same reason as in buttonChangeToFolderEffect.
        minIcon2.getLocationOnScreen(movePos);
        dragView.getLocationOnScreen(dragViewPos);

        if (num == 4)
            minIcon2.setVisibility(View.VISIBLE);
        if (minIconContainer != null) {
            ((ViewGroup) minIconContainer).removeView(minIcon2);
            folderButton.getContainer().addView(minIcon2);
            folderButton.getContainer().getLocationOnScreen(pagePos);
        }
        //comput relative position to page, xy are left,top

        movePos[0] -= pagePos[0];
        movePos[1] -= pagePos[1];
        dragViewPos[0] += (dragView.getWidth() - LConfig.LauncherPage.iconWidth) / 2 - pagePos[0];
        dragViewPos[1] = (int) (dragViewPos[1] + LConfig.LauncherPage.iconWidth * 0.4 / 2) - pagePos[1];
        final float scaleRate = LConfig.LauncherPage.iconWidth * 1.0f / minIcon2.getWidth();
        AnimationSet minIcon2AnimSet = new AnimationSet(true);
        // This scale animation carries the end hook that returns the thumbnail to its container
        // and fires mListener once.
        ScaleAnimation minIcon2Tran = new ScaleAnimation(scaleRate, 1.0f, scaleRate, 1.0f, 0, 0);
        minIcon2Tran.setDuration(duration);
        minIcon2Tran.setFillAfter(true);
        minIcon2Tran.setAnimationListener(new ViewAnimationListenerAdapter() {
            @Override
            public void onAnimationEnd(Animation animation) {
                Handler handler = new Handler();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        minIcon2.clearAnimation();
                        ViewParent folder = minIcon2.getParent();
                        if (folder != null) {
                            ((ViewGroup) folder).removeView(minIcon2);
                            ((ViewGroup) minIconContainer).addView(minIcon2);
                        }
                        if (mListener != null) {
                            mListener.onAnimationEnd();
                            mListener = null;
                        }
                    }
                });
            }
        });

        minIcon2AnimSet.addAnimation(minIcon2Tran);

        TranslateAnimation tran2 = new TranslateAnimation(dragViewPos[0] - minIcon2.getLeft(),
                movePos[0] - minIcon2.getLeft(), dragViewPos[1] - minIcon2.getTop(), movePos[1] - minIcon2.getTop());
        tran2.setDuration(duration);
        tran2.setFillAfter(true);

        minIcon2AnimSet.addAnimation(tran2);
        // The set was built to share its interpolator, so this linear interpolator governs both
        // the scale and the translate.
        minIcon2AnimSet.setInterpolator(new LinearInterpolator());
        minIcon2.clearAnimation();
        minIcon2.setAnimation(minIcon2AnimSet);
        minIcon2AnimSet.start();
    }

    @Override
    public void setEffectListener(Listener l) {
        // Replaces any pending listener. Whichever completing effect finishes next calls it and
        // clears it.
        mListener = l;
    }

    @Override
    public void updateFolderIconUI(List<View> folderThumbnailImages, ImageView folderBackgroundImage, ImageView folderImage) {
        if (folderBackgroundImage != null) {
            folderBackgroundImage.setImageResource(R.drawable.ic_launcher_folder);
        }
        if (folderImage != null) {
            folderImage.setImageResource(R.drawable.ic_launcher_folder);
        }
    }


    /**
     * Shared one-shot completion callback, invoked and nulled by folderChangeToButtonEffect,
     * buttonChangeToFolderEffect and addButtonToFolderEffect.
     */
    private Listener mListener;
}
