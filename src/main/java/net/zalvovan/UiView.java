package net.zalvovan;

import com.zalvovan.UIView;
import com.zalvovan.uiview.Cafe;
import com.zalvovan.uiview.Coupon;
import com.zalvovan.uiview.CustomerSupport;
import com.zalvovan.uiview.Exit;
import com.zalvovan.uiview.GameReview;
import com.zalvovan.uiview.Notice;
import com.zalvovan.uiview.TermsOfService;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Facade that maps this package's view requests onto the com.zalvovan UIView API. Each show
 * method wraps the caller's ShowViewListener in a UIView.UIViewListener that forwards every event,
 * so a null listener is accepted and simply receives nothing.
 */
public class UiView {
    /**
     *
     Name : QuickMenutype
     Parameter Info. : 없음
     Introduction : Zalvovan Hub Quick Menu type
     Used : UiView.showQuickMenuView() 메소드에서 사용됨
     */
    public enum QuickMenutype {

        /**
         QuickMenu highlight position type: TopToBottom
         */
        TOP_TO_BOTTOM(0, "TopToBottom"),

        /**
         QuickMenu highlight position type: RightToLeft

         */
        RIGHT_TO_LEFT(1, "RightToLeft"),

        /**
         QuickMenu highlight position type: BottomToTop
         */
        BOTTOM_TO_TOP(2, "BottomToTop"),

        /**
         QuickMenu highlight position type: LeftToRight
         */
        LEFT_TO_RIGHT(3, "LeftToRight");

        /**
         * Position index of the highlight type; TOP_TO_BOTTOM through LEFT_TO_RIGHT run 0 to 3 in
         * declaration order.
         */
        private int value;
        private String typeName;

        private QuickMenutype(int value, String typeName) {
            this.value = value;
            this.typeName = typeName;
        }

        public int getValue() {
            return value;
        }
        public String getTypeName() {
            return typeName;
        }
    };

    /**
     *
     Name : CustomerSupportPage
     Parameter Info. : 없음
     Introduction : Zalvovan Hub CustomerSupport page구성정보 
     Used : UiView.showCustomerSupportView() 메소드에서 사용됨
     */
    public enum CustomerSupportPage {
        /**
         View home at the CustomerSupport
         */
        Home(0, "home"),
        /**
         View FAQ at the CustomerSupport
         */
        FAQ(1, "faq"),
        /**
         View Inquiry at the CustomerSupport
         */
        Inquiry(2, "consult"),
        /**
         View Guide at the CustomerSupport
         */
        Guide(3, "guide"),
        /**
         View myList at the CustomerSupport
         */
        InquiryHistory(4, "myList");

        /**
         * Index 0 to 4 in declaration order; pageName is the page key, where Inquiry uses
         * "consult" and InquiryHistory uses "myList".
         */
        private int value;
        private String pageName;

        private CustomerSupportPage(int value, String pageName) {
            this.value = value;
            this.pageName = pageName;
        }

        public int getValue() {
            return value;
        }
        public String getPageName() {
            return pageName;
        }
    };

    /**
     Name : RewardViewData
     Parameter Info. : 없음
     Introduction : Delivered rewards information. Of which reward has been delivered
     Used :  RequestRewardViewDataListener.onReceived 메소드에서 사용됨
     */
    public static class RewardViewData {
        private String rewardCode;
        private String gameName;
        private String rewardDescription;
        private String itemImageUrl;

        /**
         * All fields start as empty strings, not null, so toString and toJsonObject never print or
         * store a null for a default-built instance.
         */
        public RewardViewData() {
            rewardCode = new String();
            gameName = new String();
            rewardDescription = new String();
            itemImageUrl = new String();
        }

        /**
         * Stores the arguments as given, so a null argument stays null in the getters and in
         * toString.
         */
        public RewardViewData(String rewardCode, String gameName, String rewardDescription, String itemImageUrl) {
            this.rewardCode = rewardCode;
            this.gameName = gameName;
            this.rewardDescription = rewardDescription;
            this.itemImageUrl = itemImageUrl;
        }

        public String getRewardCode() {
            return rewardCode;
        }

        public void setRewardCode(String rewardCode) {
            this.rewardCode = rewardCode;
        }

        public String getGameName() {
            return gameName;
        }

        public void setGameName(String gameName) {
            this.gameName = gameName;
        }

        public String getRewardDescription() {
            return rewardDescription;
        }

        public void setRewardDescription(String rewardDescription) {
            this.rewardDescription = rewardDescription;
        }

        public String getItemImageUrl() {
            return itemImageUrl;
        }

        public void setItemImageUrl(String itemImageUrl) {
            this.itemImageUrl = itemImageUrl;
        }

        @Override
        public String toString() {
            // Produces the form RewardViewData{rewardCode=..., gameName=...,
            // rewardDescription=..., itemImageUrl=...}.
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append("RewardViewData");
            stringBuffer.append("{");
            stringBuffer.append("rewardCode=");
            stringBuffer.append(rewardCode);
            stringBuffer.append(", ");
            stringBuffer.append("gameName=");
            stringBuffer.append(gameName);
            stringBuffer.append(", ");
            stringBuffer.append("rewardDescription=");
            stringBuffer.append(rewardDescription);
            stringBuffer.append(", ");
            stringBuffer.append("itemImageUrl=");
            stringBuffer.append(itemImageUrl);
            stringBuffer.append("}");
            return stringBuffer.toString();
        }

        /**
         * A JSONException is printed and swallowed, and the object built up to that point is still
         * returned, so callers may receive an object missing some keys.
         */
        public JSONObject toJsonObject() {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("rewardCode", rewardCode);
                jsonObject.put("gameName", gameName);
                jsonObject.put("rewardDescription", rewardDescription);
                jsonObject.put("itemImageUrl", itemImageUrl);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jsonObject;
        }
    };

    /**
     *
     Name : RequestRewardViewDataListener
     Parameter Info. : 없음
     Introduction : Reward View Data Confirmation Callback
     Used : UiView.reqeustRewardViewData 메소드에서 사용됨
     */
    public static interface RequestRewardViewDataListener {
        /**
         Reward View Data Confirmation Callback
         @param result   : Information of the SDK processed successfully or unsuccessfully
         @param rewardViewDataList : reward data list
         */
        public void onReceived(Result result, List<RewardViewData> rewardViewDataList);
    }

    /**
     *
     Name : QuickMenuOptions
     Parameter Info. : 없음
     Introduction : Quick Menu Setting data
     Used : UiView.showQuickMenuView() 메소드에서 사용됨
     */
    public static class QuickMenuOptions {
        /**
         * positionXPercent and positionYPercent hold percentages of the screen, not pixel
         * coordinates.
         */
        private QuickMenutype menuType; // QuickMenu highlight position type
        private int width; // QuickMenu width size
        private int height; // QuickMenu height size
        private int positionXPercent; // QuickMenu current X position
        private int positionYPercent; // QuickMenu current Y position
        private String cafeID; // cafeStaffID
        private String facebookFanPageUrl; // facebookFanPageUrl
        private String facebookFanPageID; // facebookFanPageID
        private boolean enableNoticeView; // when tap the 'Notice'Button, Enable NoticeView
        private boolean enableCafeView; // when tap the 'Cafe'Button, Enable CafeView
        private boolean enableMoreGamesView; // when tap the 'MoreGames'Button, Enable MoreGamesView
        private boolean enableFanPageView; // when tap the 'FanPage'Button, Enable FanPageView
        private boolean enableCustomerSupportView; // when tap the 'CustomerSupport'Button, Enable CustomerSupportView

        public QuickMenuOptions(QuickMenutype menuType, int width, int height, int positionXPercent, int positionYPercent) {
            // The short form enables notice, more-games and customer support, and disables cafe
            // and fan page, since no cafe or fan page ID is supplied.
            this(menuType, width, height, positionXPercent, positionYPercent, null, null, null, true, false, true, false, true);
        }

        public QuickMenuOptions(QuickMenutype menuType, int width, int height, int positionXPercent, int positionYPercent, String cafeID, String facebookFanPageUrl, String facebookFanPageID) {
            // When the IDs are supplied, all five views are enabled.
            this(menuType, width, height, positionXPercent, positionYPercent, cafeID, facebookFanPageUrl, facebookFanPageID, true, true, true, true, true);
        }

        public QuickMenuOptions(QuickMenutype menuType, int width, int height, int positionXPercent, int positionYPercent, String cafeId, String facebookFanPageUrl, String facebookFanPageID, boolean enableNoticeView, boolean enableCafeView, boolean enableMoreGamesView, boolean enableFanPageView, boolean enableCustomerSupportView) {
            this.menuType = menuType;
            this.width = width;
            this.height = height;
            this.positionXPercent = positionXPercent;
            this.positionYPercent = positionYPercent;
            this.cafeID = cafeId;
            this.facebookFanPageUrl = facebookFanPageUrl;
            this.facebookFanPageID = facebookFanPageID;
            this.enableNoticeView = enableNoticeView;
            this.enableCafeView = enableCafeView;
            this.enableMoreGamesView = enableMoreGamesView;
            this.enableFanPageView = enableFanPageView;
            this.enableCustomerSupportView = enableCustomerSupportView;
        }

        public QuickMenutype getMenuType() {
            return menuType;
        }
        public int getWidth() {
            return width;
        }
        public int getHeight() {
            return height;
        }
        public int getPositionXPercent() {
            return positionXPercent;
        }
        public int getPositionYPercent() {
            return positionYPercent;
        }
        public String getCafeID() {
            return cafeID;
        }
        public String getFacebookFanPageUrl() {
            return facebookFanPageUrl;
        }
        public String getFacebookFanPageID() {
            return facebookFanPageID;
        }
        public boolean isEnableNoticeView() {
            return enableNoticeView;
        }
        public void setEnableNoticeView(boolean enableNoticeView) {
            this.enableNoticeView = enableNoticeView;
        }
        public boolean isEnableCafeView() {
            return enableCafeView;
        }
        public void setEnableCafeView(boolean enableCafeView) {
            this.enableCafeView = enableCafeView;
        }
        public boolean isEnableMoreGamesView() {
            return enableMoreGamesView;
        }
        public void setEnableMoreGamesView(boolean enableMoreGamesView) {
            this.enableMoreGamesView = enableMoreGamesView;
        }
        public boolean isEnableFanPageView() {
            return enableFanPageView;
        }
        public void setEnableFanPageView(boolean enableFanPageView) {
            this.enableFanPageView = enableFanPageView;
        }
        public boolean isEnableCustomerSupportView() {
            return enableCustomerSupportView;
        }
        public void setEnableCustomerSupportView(boolean enableCustomerSupportView) {
            this.enableCustomerSupportView = enableCustomerSupportView;
        }
    }

    /**
     *
     Name : ShowViewListener
     Parameter Info. : 없음
     Introduction : View display setting callback
     Used : 본 클래스의 뷰 보기 정적메소드(static)에서 사용됨
     */
    public static interface ShowViewListener {
        /**
         Opening Message Delivery Callback
         */
        public void onOpened();

        /**
         Message Callback when Deactivation Windows
         */
        public void onClosed();

        /**
         When Failure to the Window Returns a Message Callback
         */
        public void onFailed();

        /**
         Indicates if the user has successfully received the reward from the view.
         */
        public void onRewarded();
    }

    /**
     *
     Name : CloseGameListener
     Parameter Info. : 없음
     Introduction : Application Close Callback (Implicit Event)
     Used : UiView.showExitView() 메소드에서 사용됨
     */
    public static interface CloseGameListener {
        /**
         Application exit callback
         */
        public void onGameClosed();
    }

    /**
     * Used as the log tag; it resolves to the fully qualified class name.
     */
    private static final String TAG = UiView.class.getName();

    /**
     * Placeholder URLs that a page can use to pass its own window URL or the user ID as a
     * parameter.
     */
    public static final String CURRENT_WINDOW_URL = "http://[selfLink]"; // 자신의 WindowURL 정보 파라미터로 사용가능
    public static final String USER_ID_URL = "http://[userIdLink]";	// 자신의 유저아이디 정보 파라미터로 사용가능

    /**
     * Notice and promotion location codes overlap, for example 1 means both intro notice and
     * promotion main, so a code is only meaningful together with the method it is given to.
     */
    public static final int LOC_NOTICE_INTRO = 1;
    public static final int LOC_NOTICE_INGAME = 2;
    public static final int LOC_PROMOTION_MAIN = 1;
    public static final int LOC_PROMOTION_EVENT = 2;
    public static final int LOC_PROMOTION_ETC = 3;

    // UiViewOptions
    public static boolean isExitViewProcessKill = true;

    /** 공지사항 보기 요청 CallBack
     * @param noticeLoc 공지사항 보기 위치정보
     * @param listener 뷰보기 설정 콜백
     */
    public static void showNoticeView(int noticeLoc, final ShowViewListener listener) {
        int point = noticeLoc;

        // Only the raw values 1 and 2 are translated to Notice constants, matching
        // LOC_NOTICE_INTRO and LOC_NOTICE_INGAME; any other value is passed to UIView.show
        // unchanged, so callers may also pass a Notice constant directly.
        switch(noticeLoc) {
            case 1:
                point = Notice.INTRO;
                break;
            case 2:
                point = Notice.INGAME;
                break;
            default:
                break;
        }

        // Copies this package's title-bar flag into the SDK configuration on every call, so a
        // change made between calls takes effect the next time the notice view opens. It must run
        // before UIView.show reads it.
        com.zalvovan.Configuration.IS_HIDDEN_NOTICE_TITLE_BAR = Configuration.IS_HIDDEN_NOTICE_TITLE_BAR;
        UIView.show(point, new UIView.UIViewListener() {
            @Override
            public void onOpened() {
                if (listener != null) {
                    listener.onOpened();
                }
            }
            @Override
            public void onClosed() {
                if (listener != null) {
                    listener.onClosed();
                }
            }
            @Override
            public void onFailed() {
                if (listener != null) {
                    listener.onFailed();
                }
            }
            @Override
            public void onRewarded() {
                if (listener != null) {
                    listener.onRewarded();
                }
            }
        });
    }

    /** 프로모션 페이지 보기 요청 CallBack
     * @param promotionLoc 프로모션 페이지 보기 위치정보
     * @param isFullscreen FullScreen 여부
     * @param listener 뷰보기 설정 콜백
     */
    public static void showPromotionView(int promotionLoc, boolean isFullscreen, final ShowViewListener listener) {
        // isFullscreen is dropped here; both overloads behave the same and open the view from the
        // location value alone.
        UiView.showPromotionView(promotionLoc, listener);
    }

    /** 프로모션 페이지 보기 요청 CallBack
     * @param promotionLoc 프로모션 페이지 보기 위치정보
     * @param listener 뷰보기 설정 콜백
     */
    public static void showPromotionView(int promotionLoc, final ShowViewListener listener) {
        // promotionLoc is passed to UIView.show as is, with no mapping as in showNoticeView, so
        // the LOC_PROMOTION_* values must already be what UIView.show expects.
        UIView.show(promotionLoc, new UIView.UIViewListener() {
            @Override
            public void onOpened() {
                if (listener != null) {
                    listener.onOpened();
                }
            }
            @Override
            public void onClosed() {
                if (listener != null) {
                    listener.onClosed();
                }
            }
            @Override
            public void onFailed() {
                if (listener != null) {
                    listener.onFailed();
                }
            }
            @Override
            public void onRewarded() {
                if (listener != null) {
                    listener.onRewarded();
                }
            }
        });
    }

    public static void showCouponView(final ShowViewListener listener) {
        UIView.show(Coupon.COUPON, new UIView.UIViewListener() {
            @Override
            public void onOpened() {
                if (listener != null) {
                    listener.onOpened();
                }
            }
            @Override
            public void onClosed() {
                if (listener != null) {
                    listener.onClosed();
                }
            }
            @Override
            public void onFailed() {
                if (listener != null) {
                    listener.onFailed();
                }
            }
            @Override
            public void onRewarded() {
                if (listener != null) {
                    listener.onRewarded();
                }
            }
        });
    }

    /** 고객센터 페이지 보기 요청 CallBack
     * @param customerSupportPage 고객센터 시작 위치 페이지 정보
     * @param listener 뷰보기 설정 콜백
     */
    public static void showCustomerSupportView(final CustomerSupportPage customerSupportPage, final ShowViewListener listener) {
        // A null page falls back to the customer support home page, the same as the default branch
        // below.
        int targetPage = CustomerSupport.HOME;
        if (customerSupportPage != null) {
            // Each CustomerSupportPage maps to a CustomerSupport constant by name only; the enum's
            // own value and pageName are never used here, so reordering the enum does not change
            // which page opens.
            switch (customerSupportPage) {
                case Home:
                    targetPage = CustomerSupport.HOME;
                    break;
                case FAQ:
                    targetPage = CustomerSupport.FAQ;
                    break;
                case Inquiry:
                    targetPage = CustomerSupport.INQUIRY;
                    break;
                case Guide:
                    targetPage = CustomerSupport.GUIDE;
                    break;
                case InquiryHistory:
                    targetPage = CustomerSupport.INQUIRY_HISTORY;
                    break;
                default:
                    targetPage = CustomerSupport.HOME;
                    break;
            }
        }

        UIView.show(targetPage, new UIView.UIViewListener() {
            @Override
            public void onOpened() {
                if (listener != null) {
                    listener.onOpened();
                }
            }
            @Override
            public void onClosed() {
                if (listener != null) {
                    listener.onClosed();
                }
            }
            @Override
            public void onFailed() {
                if (listener != null) {
                    listener.onFailed();
                }
            }
            @Override
            public void onRewarded() {
                if (listener != null) {
                    listener.onRewarded();
                }
            }
        });
    }

    /** 게임평 쓰기 요청 CallBack
     * @param listener 뷰보기 설정 콜백
     */
    public static void showGameReviewView(final ShowViewListener listener) {
        UIView.show(GameReview.GAME_REVIEW, new UIView.UIViewListener() {
            @Override
            public void onOpened() {
                if (listener != null) {
                    listener.onOpened();
                }
            }
            @Override
            public void onClosed() {
                if (listener != null) {
                    listener.onClosed();
                }
            }
            @Override
            public void onFailed() {
                if (listener != null) {
                    listener.onFailed();
                }
            }
            @Override
            public void onRewarded() {
                if (listener != null) {
                    listener.onRewarded();
                }
            }
        });
    }

    /** 게임종료 페이지 보기 요청 CallBack
     * @param gameLinkUrl 게임 활성 Url
     */
    public static void showExitView(String gameLinkUrl) {
        // With no listener, no close callback reaches the game; gameLinkUrl is not used by either
        // overload.
        Exit.isExitViewProcessKill = isExitViewProcessKill;
        UIView.show(Exit.EXIT, null);
    }

    /** 게임종료 페이지 보기 요청 CallBack
     * @param gameLinkUrl 게임 활성 Url
     * @param listener 어플리케이션 종료 콜백 (암시적 이벤트)
     */
    public static void showExitView(String gameLinkUrl, final CloseGameListener listener) {
        // Only the close event is forwarded, as onGameClosed; open, failure and reward events from
        // the exit view are ignored.
        Exit.isExitViewProcessKill = isExitViewProcessKill;
        UIView.show(Exit.EXIT, new UIView.UIViewListener() {
            @Override
            public void onOpened() {

            }
            @Override
            public void onClosed() {
                if (listener != null) {
                    listener.onGameClosed();
                }
            }
            @Override
            public void onFailed() {

            }
            @Override
            public void onRewarded() {

            }
        });
    }

    /** 무료충전소 페이지 보기 요청 CallBack
     * @param listener 뷰보기 설정 콜백(사용하지 않음)
     */
    public static void showFreeChargeView(final ShowViewListener listener) {
        //지원하지 않음
    }

    /** 게임 Cafe 보기 요청 CallBack
     * @param cafeID cafe staffID
     * @param listener 뷰보기 설정 콜백
     */
    public static void showCafeView(String cafeID, final ShowViewListener listener) {
        // The cafe view opens through Cafe.show with the given ID rather than UIView.show with a
        // location constant.
        Cafe.show(cafeID, new UIView.UIViewListener() {
            @Override
            public void onOpened() {
                if (listener != null) {
                    listener.onOpened();
                }
            }
            @Override
            public void onClosed() {
                if (listener != null) {
                    listener.onClosed();
                }
            }
            @Override
            public void onFailed() {
                if (listener != null) {
                    listener.onFailed();
                }
            }
            @Override
            public void onRewarded() {
                if (listener != null) {
                    listener.onRewarded();
                }
            }
        });
    }

    /** Quickmenu 보기 요청 CallBack
     * @param options Quickmenu Option data
     * @param listener 뷰보기 설정 콜백
     */
    public static void showQuickMenuView(QuickMenuOptions options, final ShowViewListener listener) {
        //QuickMenuView를 지원하지 않음
    }

    /** Quickmenu 비활성화 보기 요청 CallBack
     */
    public static void hideQuickMenuView() {
        //QuickMenuView를 지원하지 않음
    }

    /**
     * Request For Reward View Data
     * @param rewardCodeList reward codes
     * @param listener listener
     */
    public static void reqeustRewardViewData(List<String> rewardCodeList, RequestRewardViewDataListener listener) {
        //지원하지 않음
    }

    /**
     * Show Reward View
     * @param rewardCodeList reward codes
     * @param listener listener
     */
    public static void showRewardView(List<String> rewardCodeList, ShowViewListener listener) {
        //지원하지 않음
    }

    /** 설정 화면의 약관 보기 요청
     * @param listener 콜백 설정
     */
    public static void showTermsOfServiceView(final ShowViewListener listener) {
        UIView.show(TermsOfService.TERMS_OF_SERVICE, new UIView.UIViewListener() {
            @Override
            public void onOpened() {
                if (listener != null) {
                    listener.onOpened();
                }
            }
            @Override
            public void onClosed() {
                if (listener != null) {
                    listener.onClosed();
                }
            }
            @Override
            public void onFailed() {
                if (listener != null) {
                    listener.onFailed();
                }
            }
            @Override
            public void onRewarded() {
                if (listener != null) {
                    listener.onRewarded();
                }
            }
        });
    }
}
