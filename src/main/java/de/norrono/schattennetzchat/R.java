package de.norrono.schattennetzchat;

public final class R {

    private R() {}

    public static final class color {
        public static int transparent = 0x7f050315;
        public static int bg = 0x7f050021;
        public static int bg_secondary = 0x7f050022;
        public static int surface = 0x7f050307;
        public static int surface_alt = 0x7f050308;
        public static int surface_pressed = 0x7f050309;
        public static int neon_blue = 0x7f0502f3;
        public static int neon_blue_bright = 0x7f0502f4;
        public static int neon_blue_dark = 0x7f0502f5;
        public static int cyan_soft = 0x7f050031;
        public static int danger = 0x7f050032;
        public static int online = 0x7f0502f8;
        public static int text_primary = 0x7f050311;
        public static int text_secondary = 0x7f050312;
        public static int text_muted = 0x7f050310;
        public static int line = 0x7f050063;
        public static int nav_item_tint = 0x7f0502f2;
        public static int white = 0x7f050316;
        private color() {}
    }

    public static final class drawable {
        public static int bg_avatar = 0x7f070079;
        public static int bg_bottom_nav = 0x7f07007a;
        public static int bg_button = 0x7f07007b;
        public static int bg_button_outline = 0x7f07007c;
        public static int bg_card = 0x7f07007d;
        public static int bg_code_panel = 0x7f07007e;
        public static int bg_error = 0x7f07007f;
        public static int bg_input = 0x7f070080;
        public static int bg_logo_halo = 0x7f070081;
        public static int bg_message_mine = 0x7f070082;
        public static int bg_message_other = 0x7f070083;
        public static int bg_nav_item = 0x7f070084;
        public static int bg_online_dot = 0x7f070085;
        public static int bg_qr_frame = 0x7f070086;
        public static int bg_send = 0x7f070087;
        public static int bg_status_emoji_normal = 0x7f070088;
        public static int bg_status_emoji_selected = 0x7f070089;
        public static int bg_status_emoji_selector = 0x7f07008a;
        public static int bg_unread_badge = 0x7f07008b;
        public static int chat_logo = 0x7f070094;
        public static int ic_block = 0x7f07009d;
        public static int ic_nav_chats = 0x7f0700ae;
        public static int ic_nav_code = 0x7f0700af;
        public static int ic_nav_contacts = 0x7f0700b0;
        public static int ic_nav_profile = 0x7f0700b1;
        private drawable() {}
    }

    public static final class id {
        public static int acceptButton = 0x7f080010;
        public static int avatarText = 0x7f080059;
        public static int backButton = 0x7f08005b;
        public static int blockButton = 0x7f080062;
        public static int blockedEmptyText = 0x7f080063;
        public static int blockedList = 0x7f080064;
        public static int bodyText = 0x7f080066;
        public static int bottomNav = 0x7f080068;
        public static int cancelReplyButton = 0x7f080070;
        public static int chatCodeText = 0x7f08007b;
        public static int chooseImageButton = 0x7f08007e;
        public static int codeInput = 0x7f080086;
        public static int contactNameText = 0x7f08008b;
        public static int contactProfileButton = 0x7f08008c;
        public static int contactsList = 0x7f08008d;
        public static int contentScroll = 0x7f080091;
        public static int conversationSelectButton = 0x7f080094;
        public static int conversationsList = 0x7f080095;
        public static int copyCodeButton = 0x7f080097;
        public static int declineButton = 0x7f0800a2;
        public static int deleteImageButton = 0x7f0800a5;
        public static int deliverySwitch = 0x7f0800a6;
        public static int descriptionText = 0x7f0800a9;
        public static int disappearingBanner = 0x7f0800b6;
        public static int e2eeExplanationText = 0x7f0800c1;
        public static int e2eeFingerprintText = 0x7f0800c2;
        public static int e2eePasswordInput = 0x7f0800c3;
        public static int e2eePasswordRepeatInput = 0x7f0800c4;
        public static int editedText = 0x7f0800cc;
        public static int emailInput = 0x7f0800ce;
        public static int emailText = 0x7f0800cf;
        public static int emptyChatsText = 0x7f0800d1;
        public static int emptyContactsText = 0x7f0800d2;
        public static int emptyText = 0x7f0800d3;
        public static int encryptionBanner = 0x7f0800d4;
        public static int encryptionButton = 0x7f0800d5;
        public static int encryptionStatusText = 0x7f0800d6;
        public static int errorText = 0x7f0800db;
        public static int expiryText = 0x7f0800e0;
        public static int infoText = 0x7f08010c;
        public static int installWarning = 0x7f08010d;
        public static int loginButton = 0x7f08011f;
        public static int loginInput = 0x7f080120;
        public static int logoutButton = 0x7f080121;
        public static int longText = 0x7f080122;
        public static int longTextInput = 0x7f080123;
        public static int menuButton = 0x7f08013e;
        public static int messageInput = 0x7f080140;
        public static int messageText = 0x7f080141;
        public static int messagesList = 0x7f080142;
        public static int micButton = 0x7f080143;
        public static int navChats = 0x7f080165;
        public static int navCode = 0x7f080166;
        public static int navContacts = 0x7f080167;
        public static int navProfile = 0x7f080168;
        public static int nextButton = 0x7f080173;
        public static int noProfileText = 0x7f080174;
        public static int onlineDot = 0x7f080180;
        public static int openChatButton = 0x7f080181;
        public static int openSelectedChatButton = 0x7f080182;
        public static int ownCodeText = 0x7f080194;
        public static int passwordConfirmationInput = 0x7f08019b;
        public static int passwordInput = 0x7f08019c;
        public static int presenceFullRadio = 0x7f0801a6;
        public static int presenceGroup = 0x7f0801a7;
        public static int presenceHiddenRadio = 0x7f0801a8;
        public static int presenceOnlineOnlyRadio = 0x7f0801a9;
        public static int presenceText = 0x7f0801aa;
        public static int profileAvatarText = 0x7f0801ac;
        public static int profileImage = 0x7f0801ad;
        public static int profileImageVisibleSwitch = 0x7f0801ae;
        public static int progress = 0x7f0801af;
        public static int progressText = 0x7f0801b0;
        public static int qrImage = 0x7f0801b3;
        public static int qrSubtitleText = 0x7f0801b4;
        public static int qrTitleText = 0x7f0801b5;
        public static int qrWarningText = 0x7f0801b6;
        public static int reactionsText = 0x7f0801b9;
        public static int readSwitch = 0x7f0801ba;
        public static int recordingText = 0x7f0801bb;
        public static int refreshButton = 0x7f0801bd;
        public static int registerButton = 0x7f0801be;
        public static int registerLink = 0x7f0801bf;
        public static int replyBar = 0x7f0801c0;
        public static int replyPreviewText = 0x7f0801c1;
        public static int replyText = 0x7f0801c2;
        public static int requestBanner = 0x7f0801c4;
        public static int requestsButton = 0x7f0801c5;
        public static int requestsList = 0x7f0801c6;
        public static int roleText = 0x7f0801cc;
        public static int rotateChatKeyButton = 0x7f0801cd;
        public static int rotateKeyButton = 0x7f0801ce;
        public static int savePrivacyButton = 0x7f0801d1;
        public static int saveProfileButton = 0x7f0801d2;
        public static int scanChatKeyQrButton = 0x7f0801d7;
        public static int scanPasswordQrButton = 0x7f0801d8;
        public static int scanQrButton = 0x7f0801d9;
        public static int searchInput = 0x7f0801e0;
        public static int selectedConversationText = 0x7f0801ed;
        public static int sendButton = 0x7f0801ef;
        public static int setPasswordButton = 0x7f0801f0;
        public static int shortText = 0x7f0801f3;
        public static int shortTextInput = 0x7f0801f4;
        public static int showChatKeyQrButton = 0x7f0801f6;
        public static int showOwnQrButton = 0x7f0801f9;
        public static int showPasswordQrButton = 0x7f0801fa;
        public static int skipButton = 0x7f0801fd;
        public static int startChatButton = 0x7f080214;
        public static int statusEmojiInput = 0x7f08021a;
        public static int statusEmojiText = 0x7f08021b;
        public static int statusText = 0x7f08021c;
        public static int statusVisibleSwitch = 0x7f08021d;
        public static int stepText = 0x7f08021e;
        public static int subtitleText = 0x7f080223;
        public static int symbolText = 0x7f080225;
        public static int timeText = 0x7f080245;
        public static int tipText = 0x7f080246;
        public static int titleText = 0x7f080249;
        public static int tutorialButton = 0x7f08025a;
        public static int unblockButton = 0x7f08025b;
        public static int unreadText = 0x7f08025f;
        public static int usernameInput = 0x7f080262;
        public static int usernameText = 0x7f080263;
        public static int verificationText = 0x7f080264;
        public static int voicePlayButton = 0x7f08026f;
        public static int zxing_barcode_scanner = 0x7f08027a;
        private id() {}
    }

    public static final class layout {
        public static int activity_chat = 0x7f0b001c;
        public static int activity_code = 0x7f0b001d;
        public static int activity_contact_profile = 0x7f0b001e;
        public static int activity_contacts = 0x7f0b001f;
        public static int activity_login = 0x7f0b0020;
        public static int activity_main = 0x7f0b0021;
        public static int activity_message_requests = 0x7f0b0022;
        public static int activity_profile = 0x7f0b0023;
        public static int activity_qr_scanner = 0x7f0b0024;
        public static int activity_register = 0x7f0b0025;
        public static int activity_splash = 0x7f0b0026;
        public static int activity_tutorial = 0x7f0b0027;
        public static int dialog_e2ee_password = 0x7f0b0038;
        public static int dialog_qr_code = 0x7f0b0039;
        public static int item_blocked_user = 0x7f0b003c;
        public static int item_contact = 0x7f0b003d;
        public static int item_conversation = 0x7f0b003e;
        public static int item_message_mine = 0x7f0b003f;
        public static int item_message_other = 0x7f0b0040;
        public static int item_message_request = 0x7f0b0041;
        public static int view_bottom_nav = 0x7f0b0080;
        private layout() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7f0d0000;
        public static int ic_launcher_round = 0x7f0d0001;
        private mipmap() {}
    }

    public static final class string {
        public static int app_name = 0x7f10001c;
        private string() {}
    }

    public static final class style {
        public static int Theme_SchattennetzChat = 0x7f11027b;
        private style() {}
    }
}
