package galmeto.imzhimai.com.zhimai.bean;

public enum PageUrl {

    // 意见反馈
    FEEDBACK {
        @Override
        public String getUrl() {
            return "zm://feedbackPage";
        }
    },
    // 会员专享
    MEMBERCENTER {
        @Override
        public String getUrl() {
            return "zm://memberCenterPage";
        }
    },
    // 分享智脉
    SHAREAPP {
        @Override
        public String getUrl() {
            return "zm://shareAppPage";
        }
    },
    BENEFIT {
        @Override
        public String getUrl() {
            return "zm://benefitPage";
        }
    },
    ACTSHARE {
        @Override
        public String getUrl() {
            return "zm://actShareApp";
        }
    },
    ACTCREATEDT {
        @Override
        public String getUrl() {
            return "zm://actCreateDT";
        }
    },
    MYSCENES {
        @Override
        public String getUrl() {
            return "zm://myScenesPage";
        }
    },
    MYWEBHOME {
        @Override
        public String getUrl() {
            return "zm://myWebHomePage";
        }
    },
    SHAREASSISTANT {
        @Override
        public String getUrl() {
            return "zm://shareAssistantPage";
        }
    },
    WXFRIENDTOOL {
        @Override
        public String getUrl() {
            return "zm://wxFriendToolPage";
        }
    };
    /**
     * Each constant must supply a body for this method; a constant added without one fails to
     * compile.
     */
    public abstract String getUrl();
}
