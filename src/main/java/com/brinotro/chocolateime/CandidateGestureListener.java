/*
 * Turns gestures detected on the candidate strip into candidate actions, reading and writing
 * CandidateView's fields directly. A long press on the first element of an unscrolled strip in
 * view mode 0 adds the word to the dictionary. A fling does one of three things: it switches to
 * the previous or next candidate while editing, starts a Scroller fling clamped to
 * MAX_FLING_SPEED, or opens the floating suggestion on a downward swipe. A scroll moves the view
 * with scrollTo, vertically in view modes 1 and 2 and horizontally otherwise. It clamps against
 * the content size and pulls more candidates as the visible edge nears the end. isDragging2, set
 * in onScroll, decides which branch onFling takes.
 */
package com.brinotro.chocolateime;

import android.view.GestureDetector;
import android.view.MotionEvent;

import java.util.List;

class CandidateGestureListener extends GestureDetector.SimpleOnGestureListener {
    /**
     * The view whose fields and methods every callback here reads and changes.
     */
    final CandidateView candidateView;

    CandidateGestureListener(CandidateView candidateView) {
        this.candidateView = candidateView;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        if (candidateView.candidates.size() > 0 && candidateView.viewMode == 0) {
            // Negating getScrollX when isEngineReady is true keeps x comparable in the mirrored
            // layout, the same mirroring onScroll applies.
            final int x = candidateView.isEngineReady() ? -candidateView.getScrollX() : candidateView.getScrollX();
            // The press must land inside elementWidths[0] once the offset is added, and the strip
            // must be scrolled less than 10 pixels. For example, with a first element 120 wide and
            // x = 0, a press at 80 qualifies and one at 130 does not.
            if (e.getX() + x < candidateView.elementWidths[0] && x < 10) {
                candidateView.addWordToDictionary();
            }
        }
    }

    @Override
    public boolean onFling(MotionEvent down, MotionEvent e, float velocityX, float velocityY) {
        // In candidateState2 8, a fling is dropped (returns false) unless there are at least two
        // candidates, cloudState is 3 and contentHeight exceeds the cloud maximum height minus
        // expandHeight. Otherwise it continues into the general handling below.
        if (candidateView.candidateState2 == 8) {
            final int cloudMaxHeight = candidateView.getCloudExpandingMaxHeight();
            if (candidateView.candidates.size() <= 1 || candidateView.cloudState != 3
                    || candidateView.contentHeight <= cloudMaxHeight - candidateView.expandHeight) {
                return false;
            }
        } else if (candidateView.candidateState2 == 10 && candidateView.pressedIndex == 6
                && down != null && e != null && down.getX() - e.getX() > (int) (CandidateView.density * 5.0F)) {
            // In candidateState2 10 with pressedIndex 6, a leftward swipe longer than five
            // density-scaled pixels (10 px at density 2) is handled here. It clears the
            // candidates, lays out the handwriting rects, redraws and resets pressedIndex to -1,
            // yet still returns false.
            candidateView.isLongPress = true;
            candidateView.clearCandidates();
            candidateView.layoutHandwritingRects();
            candidateView.invalidate();
            candidateView.pressedIndex = -1;
            return false;
        }

        final float absVelocityX = Math.abs(velocityX);
        final float absVelocityY = Math.abs(velocityY);

        // 左右翻滑候选条
        if (candidateView.isCandidateEditing()) {
            // The editing fling needs no drag in progress and both events present. The horizontal
            // travel must exceed columnCount pixels and be more than twice the vertical travel,
            // and the velocity must pass flingLimit and outweigh the vertical velocity. For
            // example, xi = 60 and yi = 20 with columnCount 30 passes, since 60 > 30 and 60 > 40.
            if (!candidateView.isDragging2 && down != null && e != null) {
                float xi = e.getX() - down.getX();
                float yi = e.getY() - down.getY();
                final int gap = candidateView.columnCount;
                if (velocityX > candidateView.flingLimit && absVelocityY < absVelocityX && xi > gap && Math.abs(xi) > Math.abs(yi) * 2.0F) {
                    candidateView.selectPreviousCandidate();
                    return true;
                } else if (velocityX < -candidateView.flingLimit && absVelocityY < absVelocityX && xi < -gap && Math.abs(xi) > Math.abs(yi) * 2.0F) {
                    candidateView.selectNextCandidate();
                    return true;
                }
            }
        }

        // Only a drag already under way becomes a momentum fling, and only when a Scroller exists
        // and either velocity exceeds MIN_FLING_SPEED.
        if (candidateView.canScrollContent() && candidateView.isDragging2) {
            if (candidateView.scroller != null && (absVelocityY > CandidateView.MIN_FLING_SPEED || absVelocityX > CandidateView.MIN_FLING_SPEED)) {
                // Modes 1 and 2 fling vertically. velocityY is clamped to plus or minus
                // MAX_FLING_SPEED and negated, because the scroll offset moves opposite to the
                // finger. Y may range from minus getAvailableScrollHeight up to contentHeight.
                if (candidateView.viewMode == 1 || candidateView.viewMode == 2) {
                    if (velocityY > CandidateView.MAX_FLING_SPEED) {
                        velocityY = CandidateView.MAX_FLING_SPEED;
                    } else if (velocityY < -CandidateView.MAX_FLING_SPEED) {
                        velocityY = -CandidateView.MAX_FLING_SPEED;
                    }

                    candidateView.scroller.fling(0, candidateView.getScrollY(), 0, -(int) velocityY, 0, 0, 0 - candidateView.getAvailableScrollHeight(), candidateView.contentHeight);
                } else {
                    if (velocityX > CandidateView.MAX_FLING_SPEED) {
                        velocityX = CandidateView.MAX_FLING_SPEED;
                    } else if (velocityX < -CandidateView.MAX_FLING_SPEED) {
                        velocityX = -CandidateView.MAX_FLING_SPEED;
                    }

                    // A horizontal fling starts only when the content is wider than the view. The
                    // mirrored layout allows -contentWidth up to the view width, and the normal
                    // one allows minus the view width up to contentWidth.
                    if (candidateView.contentWidth > candidateView.getWidth()) {
                        if (candidateView.isEngineReady()) {
                            candidateView.scroller.fling(
                                    candidateView.getScrollX(), 0, -(int) velocityX, 0,
                                    0 - candidateView.contentWidth, candidateView.getWidth(),
                                    0, 0);
                        } else {
                            candidateView.scroller.fling(
                                    candidateView.getScrollX(), 0, -(int) velocityX, 0,
                                    0 - candidateView.getWidth(), candidateView.contentWidth,
                                    0, 0);
                        }
                    }
                }

                // didScroll is cleared before the redraw, and returning true consumes the fling.
                candidateView.didScroll = false;
                candidateView.invalidate();
                return true;
            }
        } else {
            // Without a drag, a downward swipe in view mode 0 and candidateState2 1 opens the
            // floating suggestion if the swipe is longer than currentSize. It also needs the
            // suggestion to be hidden and canShowFloatingSuggestion to allow it. Only then is
            // isLongPress set, and the fling still returns false.
            boolean longTaped = false;
            if (candidateView.viewMode == 0
                    && candidateView.candidateState2 == 1 && down != null && e != null && e.getY() - down.getY() > candidateView.currentSize) {
                if (!candidateView.latinIme.isFloatingSuggestionShowing(true)) {
                    if (candidateView.canShowFloatingSuggestion()) {
                        candidateView.latinIme.showFloatingSuggestion();
                        longTaped = true;
                    }
                }
            }

            if (longTaped) {
                candidateView.isLongPress = true;
            }
        }

        return false;
    }

    @Override
    public boolean onScroll(MotionEvent down, MotionEvent e, float distanceX, float distanceY) {
        if (candidateView.canScrollContent() && !(candidateView.candidatePopup != null && candidateView.candidatePopup.isShowing())) {

            // touchSlop is quadrupled for pinyin input, for view modes 0 and 1, and for
            // candidateState2 8. So only non-pinyin mode 2 outside state 8 keeps the plain
            // SLOP_THRESHOLD.
            int touchSlop = CandidateView.SLOP_THRESHOLD;
            final int defaultHeight = candidateView.getDefaultCandidateElementHeight();
            if (candidateView.latinIme.isPinyinInput() || candidateView.viewMode == 1 || candidateView.viewMode == 0) {
                touchSlop = CandidateView.SLOP_THRESHOLD * 4;
            } else if (candidateView.candidateState2 == 8) {
                touchSlop = CandidateView.SLOP_THRESHOLD * 4;
            }

            // dx and dy measure total travel from the down event when both events exist, and fall
            // back to this call's distance otherwise. Both end up non-negative.
            int dx = (int) distanceX;
            int dy = (int) distanceY;
            if (down != null && e != null) {
                dx = Math.abs((int) down.getX() - (int) e.getX());
                dy = Math.abs((int) down.getY() - (int) e.getY());
            }
            dx = Math.abs(dx);
            dy = Math.abs(dy);

            if ((candidateView.viewMode == 1) || (candidateView.viewMode == 2)) {
                // The first movement past slop decides the gesture. Staying under slop on both
                // axes schedules popup dismissal and lets the event pass. A mostly horizontal move
                // (dx above twice dy, e.g. 50 vs 20) is marked as a long press and consumed
                // without scrolling. Anything else starts a vertical drag, which waits for dy to
                // pass slop before moving.
                if (!candidateView.isDragging2) {
                    if (dy < touchSlop && dx < touchSlop) {
                        candidateView.dismissPopupDelayed();
                        return false;
                    }
                    if (dx > dy * 2) {
                        candidateView.isLongPress = true;
                        return true;
                    }
                    candidateView.isDragging2 = true;
                    candidateView.disableHighlight = false;
                    candidateView.isLongPress = false;
                    if (dy < touchSlop) {
                        candidateView.invalidate();
                        return true;
                    }
                }

                // In state 8, with more than one candidate and cloudState not 3, the gesture
                // selects code 65536 with handwritingHold set instead of scrolling, but only when
                // the finger moves up (distanceY > 0). Otherwise, while the content fits the cloud
                // height, the same selection happens on a downward pull with cloudState 3. Both
                // branches consume the event, so scrolling continues only with 2+ candidates,
                // cloudState 3 and overflowing content.
                if (candidateView.candidateState2 == 8) {
                    final int cloudMaxHeight = candidateView.getCloudExpandingMaxHeight();
                    if (candidateView.candidates.size() > 1 && candidateView.cloudState != 3) {
                        if (distanceY > 0) {
                            candidateView.handwritingHold = true;
                            candidateView.selectCandidate2(65536);
                        }
                        return true;
                    }
                    if (candidateView.candidates.size() <= 1 || candidateView.cloudState != 3
                            || candidateView.contentHeight <= cloudMaxHeight - candidateView.expandHeight) {
                        if (candidateView.candidates.size() > 1 && candidateView.cloudState == 3 && distanceY < 0) {
                            candidateView.handwritingHold = true;
                            candidateView.selectCandidate2(65536);
                        }
                        return true;
                    }
                }

                // The top clamp is -defaultHeight/2 in state 8. Otherwise at least defaultHeight
                // of the available height must stay visible: defaultHeight 100 and available 300
                // give a minimum of -200.
                final int availableScrollHeight = candidateView.getAvailableScrollHeight();
                int newScrollY = candidateView.getScrollY() + (int) distanceY;
                if (candidateView.candidateState2 == 8) {
                    if (newScrollY < -defaultHeight / 2) {
                        newScrollY = -defaultHeight / 2;
                    }
                } else if (newScrollY + availableScrollHeight < defaultHeight) {
                    newScrollY = defaultHeight - availableScrollHeight;
                }

                // When moving down in mode 2 with canScroll set, more candidates are fetched
                // before the bottom clamp, so the clamp uses the enlarged content.
                if (candidateView.canScroll && candidateView.viewMode == 2) {
                    boolean pinyinFetched = false;
                    // pinyinFetched means a pinyin state was found, not that a fetch succeeded; it
                    // skips the general path. fetchCandidates runs from hiddenStart while
                    // hasCorrection holds and alternatives[k] stays below elementHeights[k] plus
                    // the new visible bottom. The loop stops as soon as a fetch returns false.
                    if (candidateView.latinIme.isPinyinInput() && candidateView.chineseMode) {
                        final CandidateView.CandidateState state = candidateView.getCurrPinyinAttachedSuggestion();
                        if (state != null) {
                            pinyinFetched = true;
                            if (distanceY > 0 && newScrollY + availableScrollHeight + defaultHeight * 2 > state.totalHeight
                                    && state.lineCount > 0) {
                                int k = state.lineStarts[state.lineCount - 1];
                                while (state.alternatives[k] < state.elementHeights[k] + (newScrollY + availableScrollHeight)
                                        && state.hasCorrection
                                        && candidateView.fetchCandidates(state.hiddenStart, (List) null)) {
                                    k = state.lineStarts[state.lineCount - 1];
                                }
                            }
                        }
                    }
                    // The general path repeats getMoreCandidate while candidateBottom of the last
                    // row's first element, indexed through candidateWidths, stays below the
                    // visible bottom, rereading the index after each call.
                    if (!pinyinFetched && distanceY > 0 && newScrollY + availableScrollHeight + defaultHeight * 2 > candidateView.contentHeight) {
                        if (candidateView.rowCount > 0) {
                            int n = candidateView.candidateWidths[candidateView.rowCount - 1];
                            //没拿到下页候选则中断
                            while (candidateView.candidateBottom[n] < candidateView.candidateHeights[n] + (newScrollY + availableScrollHeight)
                                    && candidateView.canExpandCandidates()
                                    && candidateView.getMoreCandidate()) {
                                n = candidateView.candidateWidths[candidateView.rowCount - 1];
                            }
                        }
                    }
                }

                // The bottom clamp applies only while moving down. State 8 allows half a default
                // height past contentHeight; otherwise the offset stops at contentHeight -
                // defaultHeight, e.g. 900 - 100 = 800.
                if (candidateView.candidateState2 == 8) {
                    if (distanceY > 0 && newScrollY + availableScrollHeight - defaultHeight / 2 > candidateView.contentHeight) {
                        newScrollY = candidateView.contentHeight - availableScrollHeight + defaultHeight / 2;
                    }
                } else if (distanceY > 0 && newScrollY + defaultHeight > candidateView.contentHeight) {
                    newScrollY = candidateView.contentHeight - defaultHeight;
                }

                candidateView.targetScrollY = newScrollY;
                candidateView.scrollTo(candidateView.getScrollX(), newScrollY);
            }

            // 单行滑动
            else {
                // A horizontal drag starts only once dx passes slop. Until then popup dismissal is
                // scheduled and the event passes through.
                if (!candidateView.isDragging2 && dx < touchSlop) {
                    candidateView.dismissPopupDelayed();
                    return false;
                }

                final int thisWidth = candidateView.getWidth();
                candidateView.isDragging2 = true;
                candidateView.disableHighlight = false;

                // scroll offsets are mirrored when the engine reports reversed layout
                final boolean reversed = candidateView.isEngineReady();
                final int scrollX = reversed ? -candidateView.getScrollX() : candidateView.getScrollX();
                if (reversed) {
                    distanceX = -distanceX;
                }
                int newScrollX = scrollX + (int) distanceX;

                // Allows up to half a candidateGap of overscroll before the first element.
                if (newScrollX < -candidateView.candidateGap / 2) {
                    newScrollX = -candidateView.candidateGap / 2;
                }

                // When moving forward, one more page is requested before the end is reached: if
                // the right edge plus the width of the last element (two when more than two exist)
                // passes contentWidth.
                int right = newScrollX + thisWidth;
                int nextEleWidth = candidateView.elementWidths[candidateView.elementWidths.length - 1];
                if (candidateView.elementWidths.length > 2) {
                    nextEleWidth += candidateView.elementWidths[candidateView.elementWidths.length - 2];
                }
                if (distanceX > 0 && right + nextEleWidth > candidateView.contentWidth) {
                    if (candidateView.canExpandCandidates()) {
                        candidateView.getMoreCandidate();
                    }
                }

                // Forward overscroll is limited to half a candidateGap past contentWidth. For
                // example, contentWidth 1000, width 400 and gap 20 cap newScrollX at 610.
                if (distanceX > 0 && right - candidateView.candidateGap / 2 > candidateView.contentWidth) {
                    newScrollX = candidateView.contentWidth - thisWidth + candidateView.candidateGap / 2;
                }

                // The sign is mirrored back for the reversed layout before scrolling, and
                // targetScrollX keeps the result.
                candidateView.targetScrollX = reversed ? -newScrollX : newScrollX;
                candidateView.scrollTo(candidateView.targetScrollX, candidateView.getScrollY());
                if (-distanceY > CandidateView.DRAG_DOWN_THRESHOLD) {
                }
            }
            // Every consumed scroll in either orientation schedules popup dismissal and redraws.
            candidateView.dismissPopupDelayed();
            candidateView.invalidate();

            return true;
        }

        // When the content cannot scroll or a candidate popup is showing, the scroll is still
        // consumed without moving anything.
        return true;
    }
}
