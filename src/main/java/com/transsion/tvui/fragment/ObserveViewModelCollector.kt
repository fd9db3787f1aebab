/*
 * Routes the fragment's view-model streams to UI refreshes. collect starts one coroutine per
 * stream in the given scope, and each coroutine passes a handler to collectLiveOnCreated. Each
 * handler calls back into the fragment, its viewModel or its mPresenter. Four streams
 * (videoStatus, netChecked, recentWatchedChannelInfo, usbChannelInfo) share one handler, which
 * re-reads currentChannelName and re-renders. The collector keeps no state of its own and reads
 * fragment.viewModel and mPresenter at each emission, so the streams do not wait on each other.
 */
package com.transsion.tvui.fragment

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ObserveViewModelCollector(
    private val fragment: LiveDetailFragment,
) {
    /**
     * Each call launches a full new set of coroutines, so calling it twice on live scopes makes
     * every emission run its handler twice.
     */
    fun collect(scope: CoroutineScope) {
        scope.launch {
            // The emitted flag is not read, and the button state is rebuilt from the fragment
            // itself.
            fragment.viewModel.homeAddOrDelete.collectLiveOnCreated { isSuccess ->
                fragment.updateButtonByAddChannelState()
            }
        }
        scope.launch {
            fragment.viewModel.midNewsInfo.collectLiveOnCreated {
                // Passes the current auto-play item, or null when _autoPlayPosition is null, so
                // the view model re-checks it against the new mid news.
                fragment.viewModel.onAutoPlayItemChanged(fragment._autoPlayPosition?.item)
            }
        }
        scope.launch {
            fragment.viewModel.videoStatus.collectLiveOnCreated { status ->
                val channelName = fragment.viewModel.currentChannelName
                // The status value is not used, and the name is read at emission time, so any of
                // the four streams renders the latest channel name.
                fragment.mPresenter.renderWithChannelName(channelName)
            }
        }
        scope.launch {
            fragment.viewModel.netChecked.collectLiveOnCreated { isNetOk ->
                val channelName = fragment.viewModel.currentChannelName
                fragment.mPresenter.renderWithChannelName(channelName)
            }
        }
        scope.launch {
            fragment.viewModel.recentWatchedChannelInfo.collectLiveOnCreated {
                val channelName = fragment.viewModel.currentChannelName
                fragment.mPresenter.renderWithChannelName(channelName)
            }
        }
        scope.launch {
            fragment.viewModel.usbChannelInfo.collectLiveOnCreated {
                val channelName = fragment.viewModel.currentChannelName
                fragment.mPresenter.renderWithChannelName(channelName)
            }
        }
        scope.launch {
            fragment.viewModel.liveMatchInfoData.collectLiveOnCreated {
                // The package name reaches the view model before updateLiveMatchInfoIfNeeded runs,
                // so that update runs after the name has changed.
                val pkgName = fragment.calculateInputDeviceName()
                fragment.viewModel.onLiveMatchInputPkgNameChanged(pkgName)
                fragment.updateLiveMatchInfoIfNeeded()
            }
        }

        scope.launch {
            fragment.viewModel.currentDisplayiedScoreText.collectLiveOnCreated {
                fragment.refreshLiveMatchStateIfNeeded()
            }
        }
        scope.launch {
            fragment.viewModel.currentDisplayedNoopText.collectLiveOnCreated {
                fragment.refreshLiveMatchFocusIfNeeded()
            }
        }
        scope.launch {
            fragment.viewModel.currentDisplayedTitleTextInfo.collectLiveOnCreated {
                fragment.updateChannelTitleNoLiveMatchIfNeeded()
            }
        }
        scope.launch {
            fragment.viewModel.currentDisplayedInfoText.collectLiveOnCreated {
                //如果不是看点模式，则直接将infoText显示在result_text上
                if (!fragment.isExpSceneOn() || !fragment.isHighlightAvailable()) {
                    fragment.updateIptvInfoIfNeeded()
                }
            }
        }
        scope.launch {
            fragment.viewModel.videoBackgroundImage.collectLiveOnCreated {
                fragment.updateVideoBackgroundImage()
            }
        }
        scope.launch {
        }
        scope.launch {
        }
        scope.launch {
        }
        scope.launch {
        }
        scope.launch {
        }
        scope.launch {
        }
        scope.launch {
        }
    }
}
