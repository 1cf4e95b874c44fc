package sybeto.huozhu.plugin_me;

public final class R {

	public static final class anim {
		public static final int plugin_me_dialog_enter = 0x5f010000;
		public static final int plugin_me_dialog_exit = 0x5f010001;
	}

	public static final class attr {
		public static final int civ_border_color = 0x5f020000;
		public static final int civ_border_overlay = 0x5f020001;
		public static final int civ_border_width = 0x5f020002;
		public static final int civ_circle_background_color = 0x5f020003;
		public static final int civ_fill_color = 0x5f020004;
	}

	public static final class drawable {
		public static final int plugin_me_bg_shapte = 0x5f030000;
	}

	public static final class id {
		public static final int me_main_company_name = 0x5f040000;
		public static final int me_main_department = 0x5f040001;
		public static final int me_main_gonghao = 0x5f040002;
		public static final int me_main_head_img = 0x5f040003;
		public static final int me_main_name = 0x5f040004;
		public static final int me_main_phone = 0x5f040005;
		public static final int up_camera = 0x5f040006;
		public static final int up_cancel = 0x5f040007;
		public static final int up_xiangce = 0x5f040008;
	}

	public static final class layout {
		public static final int plugin_me_activity_main = 0x5f050000;
		public static final int plugin_me_upload_layout = 0x5f050001;
	}

	public static final class style {
		public static final int plugin_me_AppTheme = 0x5f060000;
		public static final int plugin_me_MyDialogAnimation = 0x5f060001;
		public static final int plugin_me_MyDialogBottom = 0x5f060002;
	}

	public static final class xml {
		public static final int plugin_me_rc_file_path = 0x5f070000;
	}

	public static final class styleable {
		public static final int[] CircleImageView = new int[] {
			0x5f020000, 0x5f020001, 0x5f020002, 0x5f020003,
			0x5f020004	};
		public static final int CircleImageView_civ_border_color = 0;
		public static final int CircleImageView_civ_border_overlay = 1;
		public static final int CircleImageView_civ_border_width = 2;
		public static final int CircleImageView_civ_circle_background_color = 3;
		public static final int CircleImageView_civ_fill_color = 4;
	}

}
