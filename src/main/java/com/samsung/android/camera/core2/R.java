package com.samsung.android.camera.core2;

public final class R {
   public static final class color {
      public static final int post_process_notification_accent_color;
      static {
         post_process_notification_accent_color = 2131034699;
      }
   }
   public static final class dimen {
   }
   public static final class drawable {
      public static final int ic_launcher;
      public static final int stat_notify_camera;
      static {
         ic_launcher = 2131165379;
         stat_notify_camera = 2131165870;
      }
   }
   public static final class id {
      public static final int process_request_info_group;
      public static final int txt_dynamic_fov_stream_type;
      public static final int txt_dynamic_shot_device_info;
      public static final int txt_dynamic_shot_extra_info;
      public static final int txt_dynamic_shot_mode;
      public static final int txt_memory_available;
      public static final int txt_memory_threshold;
      public static final int txt_memory_total;
      public static final int txt_ppp_activated_sequence_num;
      public static final int txt_ppp_dynamic_shot_extra_info;
      public static final int txt_ppp_dynamic_shot_mode;
      public static final int txt_ppp_over_heat_level;
      public static final int txt_ppp_pending_sequence_num;
      public static final int txt_ppp_process_count;
      public static final int txt_ppp_saving_type;
      public static final int txt_ppp_sequence_id;
      public static final int txt_ppp_sequence_state;
      public static final int txt_ppp_shooting_mode;
      public static final int txt_realtime_over_heat_level;
      public static final int txt_running_physical_id;
      public static final int txt_sun_detection_info;
      static {
         process_request_info_group = 2131296833;
         txt_dynamic_fov_stream_type = 2131297075;
         txt_dynamic_shot_device_info = 2131297076;
         txt_dynamic_shot_extra_info = 2131297077;
         txt_dynamic_shot_mode = 2131297078;
         txt_memory_available = 2131297079;
         txt_memory_threshold = 2131297080;
         txt_memory_total = 2131297081;
         txt_ppp_activated_sequence_num = 2131297082;
         txt_ppp_dynamic_shot_extra_info = 2131297083;
         txt_ppp_dynamic_shot_mode = 2131297084;
         txt_ppp_over_heat_level = 2131297085;
         txt_ppp_pending_sequence_num = 2131297086;
         txt_ppp_process_count = 2131297087;
         txt_ppp_saving_type = 2131297088;
         txt_ppp_sequence_id = 2131297089;
         txt_ppp_sequence_state = 2131297090;
         txt_ppp_shooting_mode = 2131297091;
         txt_realtime_over_heat_level = 2131297092;
         txt_running_physical_id = 2131297093;
         txt_sun_detection_info = 2131297094;
      }
   }
   public static final class layout {
      public static final int camera_logging_service_layout;
      static {
         camera_logging_service_layout = 2131492882;
      }
   }
   public static final class string {
      public static final int activated_sequence_number;
      public static final int available_memory;
      public static final int dynamic_fov_stream_type;
      public static final int dynamic_shot_device_info;
      public static final int dynamic_shot_extra_info;
      public static final int dynamic_shot_mode;
      public static final int dynamic_shot_mode2;
      public static final int general_notichannel_name;
      public static final int logging_camera_ppp;
      public static final int over_heat_level;
      public static final int pending_sequence_number;
      public static final int post_process_notification_title;
      public static final int ppp_dynamic_shot_mode;
      public static final int process_count;
      public static final int realtime_over_heat_level;
      public static final int running_physical_id;
      public static final int saving_type;
      public static final int sequence_id;
      public static final int sequence_state;
      public static final int shooting_mode;
      public static final int sun_detection_info;
      public static final int threshold_memory;
      public static final int total_memory;
      static {
         activated_sequence_number = 2131886153;
         available_memory = 2131886167;
         dynamic_fov_stream_type = 2131886236;
         dynamic_shot_device_info = 2131886237;
         dynamic_shot_extra_info = 2131886238;
         dynamic_shot_mode = 2131886239;
         dynamic_shot_mode2 = 2131886240;
         general_notichannel_name = 2131886250;
         logging_camera_ppp = 2131886292;
         over_heat_level = 2131886407;
         pending_sequence_number = 2131886484;
         post_process_notification_title = 2131886506;
         ppp_dynamic_shot_mode = 2131886507;
         process_count = 2131886509;
         realtime_over_heat_level = 2131886510;
         running_physical_id = 2131886519;
         saving_type = 2131886521;
         sequence_id = 2131886525;
         sequence_state = 2131886526;
         shooting_mode = 2131886577;
         sun_detection_info = 2131886588;
         threshold_memory = 2131886630;
         total_memory = 2131886639;
      }
   }
}
