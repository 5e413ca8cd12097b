package com.vellalia.sdk.dialog.view;

public final class R {
	private R() {
	}

	public static final class color {
		private color() {
		}

		public static final int colorBlue = 0x7f050036;
		public static final int colorGray = 0x7f050037;
		public static final int colorGreen = 0x7f050038;
		public static final int colorRed = 0x7f050039;
		public static final int colorWhite = 0x7f05003a;
		public static final int colorYellow = 0x7f05003b;
	}

	public static final class drawable {
		private drawable() {
		}

		public static final int leyo_cancle_btn_bg = 0x7f070085;
		public static final int leyo_content_bg = 0x7f070087;
		public static final int leyo_dialog_bg = 0x7f07008b;
		public static final int leyo_positive_btn_bg = 0x7f0700a8;
	}

	public static final class id {
		private id() {
		}

		public static final int btn_tip = 0x7f08007a;
		public static final int leyo_tip_dialog_content = 0x7f080155;
		public static final int leyo_dialog_message = 0x7f080143;
		public static final int leyo_dialog_okbtn = 0x7f080144;
		public static final int leyo_dialog_title = 0x7f080145;
	}

	public static final class layout {
		private layout() {
		}

		public static final int activity_main = 0x7f0b001d;
		public static final int leyo_tip_dialog = 0x7f0b004c;
	}

	public static final class style {
		private style() {
		}

		public static final int LeyoDialogTheme = 0x7f110129;
		public static final int MyDialogStyle = 0x7f11013f;
		public static final int TipDialogViewStyle = 0x7f1102c5;
	}
}
