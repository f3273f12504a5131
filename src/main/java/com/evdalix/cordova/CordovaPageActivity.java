/*
 * Keeps a stack of web-view pages inside one Cordova activity, each page a child of root, and
 * switches between them with slide animations. pushPage builds and loads a page's web view while
 * it is invisible; when Cordova reports onPageFinished through onMessage, showTopPage animates the
 * new top in, hides the previous page, makes the new page the appView and sets the screen
 * orientation. popTo pops pages, animates the reveal of the page below, and removes and destroys
 * the popped web views 5 seconds later. Pages dropped by collapseToTop wait in pendingStack until
 * the next showTopPage, and onDestroy tears down whatever those delayed tasks have not yet
 * reached.
 */
package com.evdalix.cordova;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.evdalix.cordova.nav.TransitionAnim;
import com.evdalix.cordova.nav.TransitionHelper;
import com.evdalix.cordova.nav.TransitionType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;

public class CordovaPageActivity extends CordovaActivity {

	/**
	 * Pages from bottom to top; lastElement is the page on screen or about to be shown, and its
	 * size decides whether back pops a page or leaves the activity.
	 */
	public final Stack<PageParams> pageStack = new Stack<PageParams>();
	// pages collapsed out of pageStack, destroyed after the next transition
	public final Stack<PageParams> pendingStack = new Stack<PageParams>();

	/**
	 * Created in onCreate; popTo and showTopPage post their delayed destroy tasks to it, so
	 * neither may run before onCreate.
	 */
	private Handler mainHandler;
	private Handler focusHandler;
	private int pageCounter = 0;
	// popped pages whose web views are waiting for the delayed destroy task
	private final List<PageParams> awaitingDestroy = new ArrayList<PageParams>();

	/**
	 * Stays true until the first pushPage outside input-url mode; while true, onPageFinished only
	 * reports the current top as shown and does not animate.
	 */
	public boolean isRootPage = true;
	/**
	 * Set by the "isInputUrl" message; while true, pushPage, loadUrl and loadPage load their URL
	 * without adding a stack entry, and onPageFinished skips showTopPage.
	 */
	public boolean inputUrlMode = false;
	public boolean isRefresh = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mainHandler = new Handler();
	}

	@Override
	public void onDestroy() {
		// Pending tasks are dropped first so a delayed destroy task or FocusRefresher cannot touch
		// web views after they are destroyed below.
		if (mainHandler != null)
			mainHandler.removeCallbacksAndMessages(null);
		if (focusHandler != null)
			focusHandler.removeCallbacksAndMessages(null);
		// awaitingDestroy is copied because its destroy tasks were just cancelled and will never
		// run.
		List<PageParams> pages = new ArrayList<PageParams>(awaitingDestroy);
		pages.addAll(pageStack);
		pages.addAll(pendingStack);
		awaitingDestroy.clear();
		for (PageParams params : pages) {
			// The current appView is skipped and left to the superclass teardown.
			if (params.getWebView() != null && params.getWebView() != appView) {
				try {
					params.getWebView().handleDestroy();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		super.onDestroy();
	}

	/**
	 * Reuses the page's view if it already has one; otherwise builds a web view and content view
	 * and appends them as the last child of root, so the new page draws above earlier pages.
	 */
	public void pushPage(final PageParams params) {
		final CordovaPageActivity activity = this;

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				CordovaWebView webView;
				View view = params.getView();

				if (view == null) {
					webView = activity.makeWebView();
					view = activity.makeContentView(webView);

					if (contentView != null) {
						root.addView(view, root.getChildCount());
					} else {
						root.addView(view);
					}
					params.setWebView(webView);
					params.setView(view);
				}

				// Alpha 0 keeps the page hidden while it loads; showTopPage sets alpha 1 once
				// onPageFinished arrives.
				view.setAlpha(0);
				if (inputUrlMode == false) {
					isRootPage = false;
					pageStack.add(params);
					loadPageView(params.getWebView(), params);
				} else {
					loadPageView(params.getWebView(), params);
				}
			}
		});
	}

	/**
	 * Keeps only the top page on the stack. Example: [A, B, C] becomes [C], with A and B moved to
	 * pendingStack, from where the next showTopPage hides and destroys them.
	 */
	public void collapseToTop() {
		if (pageStack.size() > 1) {
			PageParams topPage = pageStack.pop();

			pendingStack.addAll(pageStack);

			pageStack.clear();
			pageStack.add(topPage);
		}
	}

	public void goBack() {
		goBackWithScript("");
	}

	private void goBackWithScript(final String script) {
		popTo("", 0);
	}

	/**
	 * popCnt counts pages popped beyond the first, so 0 pops one page. The guard needs at least
	 * one page left: with 3 pages, popCnt 1 passes (2 < 3) and leaves one page, while popCnt 2
	 * fails (3 < 3) and ends the activity. A non-blank script is sent to the revealed page after
	 * the transition.
	 */
	public void popTo(final String script, int popCnt) {

		if (pageStack.size() > 1 && popCnt + 1 < pageStack.size()) {

			final List<PageParams> removed = new ArrayList<PageParams>();
			// The transition is taken from the leaving page's slideType, not from the page being
			// revealed.
			final PageParams leaving = pageStack.lastElement();

			// Runs popCnt + 1 times; the guard above ensures at least one page remains afterwards.
			while (popCnt >= 0 && !pageStack.isEmpty()) {
				PageParams pop = pageStack.pop();
				removed.add(pop);
				popCnt--;
				onPagePopped(pop);
			}
			// The stack changes at once, while all view work is posted to the UI thread below.
			final PageParams top = pageStack.lastElement();
			onPageShown(top);

			final CordovaPageActivity activity = this;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					String slideType = TransitionHelper.normalizeType(leaving
							.getSlideType());
					TransitionAnim anim = TransitionHelper.getAnim(TransitionType
							.parse(slideType));

					top.getView().setVisibility(View.VISIBLE);

					Animation.AnimationListener listener = new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {

						}

						@Override
						public void onAnimationRepeat(Animation animation) {

						}

						@Override
						public void onAnimationEnd(Animation animation) {
							// Popped views are hidden only at the end of the animation, so the
							// leaving page stays visible while it slides out.
							for (PageParams params : removed) {
								if (params.getView() != null)
									params.getView().setVisibility(View.GONE);
							}

							top.getView().setVisibility(View.VISIBLE);
							top.getView().setFocusable(true);
							top.getView().requestFocus();

							try {
								getFocusHandler().postDelayed(
										new FocusRefresher(top.getView()), 200);
							} catch (Exception e) {
								e.printStackTrace();
							}
							// Points Cordova at the revealed page; the script calls below go to
							// appView and depend on this running first.
							setAppView(top.getView(), top.getWebView());
							if (TextUtils.isEmpty(script) == false) {
								try {
									if (script.trim()
											.equals("") == false) {
										appView.sendJavascript(script);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

							try {
								appView.sendJavascript("window.callbackWakeUp="
										+ Math.random());
							} catch (Exception e) {
								e.printStackTrace();
							}

							try {
								// Full-screen pages may rotate freely (FULL_USER from API 18,
								// SENSOR before that); all other pages are locked to portrait.
								if (activity.pageStack.lastElement()
										.isFullScreen()) {
									if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
										applyOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_USER);
									} else
										applyOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
								} else
									applyOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
							} catch (Exception e) {

							}
						}
					};

					// A resource id of 0 means no animation, so the end listener runs at once and
					// the reveal completes with no delay.
					if (anim.getCloseExitAnim() > 0) {
						Animation animation = AnimationUtils.loadAnimation(
								activity, anim.getCloseExitAnim());
						animation.setAnimationListener(listener);

						leaving.getView().clearAnimation();
						leaving.getView().startAnimation(animation);
					} else
						listener.onAnimationEnd(null);

					// The revealed page plays its own close-enter animation only when the leaving
					// page's hideTitle is exactly "true".
					if (leaving.getHideTitle().equals("true")) {
						if (anim.getCloseEnterAnim() > 0) {
							Animation animation = AnimationUtils
									.loadAnimation(activity, anim.getCloseEnterAnim());
							animation
									.setAnimationListener(new Animation.AnimationListener() {

										@Override
										public void onAnimationStart(
												Animation animation) {

										}

										@Override
										public void onAnimationRepeat(
												Animation animation) {

										}

										@Override
										public void onAnimationEnd(
												Animation animation) {
										}
									});

							top.getView().clearAnimation();
							top.getView().startAnimation(animation);
						}
					}

				}
			});

			// destroy the popped pages once the transition has finished
			awaitingDestroy.addAll(removed);
			// The 5000 ms delay lets the transition finish before views leave root; listing the
			// pages in awaitingDestroy lets onDestroy reach them if the activity dies first.
			mainHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					awaitingDestroy.removeAll(removed);
					for (PageParams params : removed) {
						try {
							root.removeView(params.getView());
							if (params.getWebView() != null) {
								params.getWebView().handleDestroy();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}, 5000);

		} else {
			// Reached when too few pages would remain; every page is popped, its web view
			// destroyed, and the activity ended.
			try {
				while (!pageStack.isEmpty()) {
					PageParams poped = pageStack.pop();
					onPagePopped(poped);
					if (poped.getWebView() != null) {
						poped.getWebView().handleDestroy();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			endActivity();
		}
	}

	/**
	 * Loads into the existing appView and, outside input-url mode, records it as a stack page with
	 * no params, slide type or hideTitle.
	 */
	@Override
	public void loadUrl(String url) {
		super.loadUrl(url);

		if (inputUrlMode == false) {
			PageParams newPage = new PageParams(url, null, null, null, appView,
					contentView);
			pageStack.add(newPage);
		}
	}

	/**
	 * Same as loadUrl, but the recorded page keeps its params, slideType and hideTitle for later
	 * transitions.
	 */
	public void loadPage(String url, String params, String slideType,
			String hideTitle) {

		super.loadUrl(url);

		if (inputUrlMode == false) {
			PageParams newPage = new PageParams(url, params, slideType,
					hideTitle, appView, contentView);
			pageStack.add(newPage);
		}
	}

	/**
	 * Loads into the given web view rather than appView, which lets pushed pages load in the
	 * background.
	 */
	public void loadPageView(CordovaWebView view, PageParams params)
	{
		super.loadUrl(view, params.getUrl());
	}

	/**
	 * Hook called when a page becomes the visible top; empty here.
	 */
	public void onPageShown(PageParams params) {

	}

	/**
	 * Hook called when a page leaves the top; empty here.
	 */
	public void onPagePopped(PageParams params) {

	}

	/**
	 * Static, so the timing is shared by every instance.
	 */
	private static long lastClickTime;

	// true when called again within 500 ms of the last recorded call
	public static boolean isDoubleClick() {

		boolean flag = false;
		long current = System.currentTimeMillis();
		long timeD = current - lastClickTime;

		// A hit does not reset the time, so gaps are measured from the last miss. Example: calls
		// at 1000, 1300 and 1600 ms give false, true, false, because 1600 is 600 ms after 1000.
		if (0 < timeD && timeD < 500) {
			flag = true;
		} else {
			lastClickTime = current;
		}
		return flag;
	}

	@Override
	public void onBackPressed() {
		// With one page or none, the default back behaviour applies; otherwise one page is popped.
		if (pageStack.size() <= 1) {
			super.onBackPressed();
		} else
			goBack();
	}

	@Override
	public void finish(){
		super.finish();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// A back key-up within 500 ms of the last recorded one is consumed, so rapid presses do
		// not pop several pages.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isDoubleClick()) {
				return true;
			}
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public Object onMessage(String id, Object data) {
		if ("onPageFinished".equals(id)) {
			if (isRefresh) {
				isRefresh = false;
			}

			// Pushed pages are revealed only after they finish loading; the message data is passed
			// on as text.
			if (!isRootPage && !inputUrlMode) {
				showTopPage(data.toString());
				return null;
			} else {
				if (!pageStack.isEmpty()) {
					try {
						onPageShown(pageStack.lastElement());
					} catch (Exception ignore) {
					}
				}
			}
			contentView.setVisibility(View.VISIBLE);
		} else if ("onPageStarted".equals(id)) {
			// Only root and input-url loads are shown as soon as they start; pushed pages stay at
			// alpha 0 until finished.
			if (isRootPage || inputUrlMode) {
				appView.getView().setVisibility(View.VISIBLE);
			}
			return null;
		} else if ("isRefresh".equals(id)) {
			// The data must be a Boolean; a null value throws while unboxing.
			this.isRefresh = (Boolean) data;
			return null;
		} else if ("isInputUrl".equals(id)) {
			this.inputUrlMode = (Boolean) data;
			return null;
		}

		return super.onMessage(id, data);
	}

	/**
	 * If the top page's web view is not yet appView, the page that owns appView is treated as the
	 * previous page: the top slides in over it, the previous page is then hidden, and the top
	 * becomes appView. Otherwise the top is only reported as shown and given focus.
	 */
	protected void showTopPage(String script) {
		if (pageStack.isEmpty())
			return;

		final PageParams top = pageStack.lastElement();
		final TransitionAnim anim = TransitionHelper.getAnim(TransitionType
				.parse(TransitionHelper.normalizeType(top.getSlideType())));
		top.getView().setVisibility(View.VISIBLE);
		top.getView().setAlpha(1);

		if (top.getWebView() != appView) {
			final PageParams previous;
			if (appView != null) {
				PageParams find = null;
				for (PageParams params : pageStack) {
					if (appView == params.getWebView()) {
						find = params;
						break;
					}
				}

				previous = find;
				if (previous != null)
					onPagePopped(previous);
			} else {
				previous = null;
			}
			onPageShown(top);

			Animation.AnimationListener listener = new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {

					// Draining pendingStack here is what finally hides and schedules the
					// destruction of pages set aside by collapseToTop.
					final List<PageParams> popped = new ArrayList<PageParams>();

					while (!pendingStack.isEmpty()) {
						popped.add(pendingStack.pop());
					}

					if (previous != null) {
						previous.getView().setVisibility(View.GONE);
					}
					top.getView().setVisibility(View.VISIBLE);
					top.getView().setFocusable(true);
					top.getView().requestFocus();
					try {
						getFocusHandler().postDelayed(
								new FocusRefresher(top.getView()), 200);
					} catch (Exception e) {
						e.printStackTrace();
					}

					setAppView(top.getView(), top.getWebView());

					if (top.isFullScreen()) {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
							applyOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_USER);
						} else
							applyOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
					} else
						applyOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

					awaitingDestroy.addAll(popped);
					mainHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							awaitingDestroy.removeAll(popped);
							for (PageParams params : popped) {
								try {
									root.removeView(params.getView());
									if (params.getWebView() != null) {
										params.getWebView().handleDestroy();
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					}, 5000);
				}
			};

			if (anim.getOpenEnterAnim() > 0) {
				Animation animation = AnimationUtils.loadAnimation(this,
						anim.getOpenEnterAnim());
				animation.setAnimationListener(listener);

				top.getView().clearAnimation();
				top.getView().startAnimation(animation);
			} else
				listener.onAnimationEnd(null);

			// The previous page plays the open-exit animation only when the new page's hideTitle
			// is "true" and a previous page was found.
			if (top.getHideTitle().equals("true")) {
				if (anim.getOpenExitAnim() > 0) {
					Animation animation = AnimationUtils.loadAnimation(this,
							anim.getOpenExitAnim());
					animation
							.setAnimationListener(new Animation.AnimationListener() {

								@Override
								public void onAnimationStart(Animation animation) {

								}

								@Override
								public void onAnimationRepeat(
										Animation animation) {

								}

								@Override
								public void onAnimationEnd(Animation animation) {
								}
							});

					if (previous != null) {
						previous.getView().clearAnimation();
						previous.getView().startAnimation(animation);
					}

				}
			}

		} else {
			onPageShown(top);

			top.getView().setFocusable(true);
			top.getView().requestFocus();
			try {
				getFocusHandler().postDelayed(new FocusRefresher(top.getView()),
						200);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The call is skipped when the requested orientation already matches.
	 */
	private void applyOrientation(int orientation) {
		if (orientation != getRequestedOrientation())
		{
			setRequestedOrientation(orientation);
		}
	}

	/**
	 * Created on first use; onDestroy clears it only if it exists.
	 */
	private Handler getFocusHandler() {
		if (focusHandler == null) {
			focusHandler = new Handler();
		}
		return focusHandler;
	}

	// toggles visibility to force a redraw, then takes focus again
	private class FocusRefresher implements Runnable {
		View view;

		public FocusRefresher(View view) {
			this.view = view;
		}

		@Override
		public void run() {
			try {
				view.setVisibility(View.GONE);
				view.setVisibility(View.VISIBLE);
				view.requestFocus();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
