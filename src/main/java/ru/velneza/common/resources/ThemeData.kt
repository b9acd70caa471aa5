/*
 * Holds every color of the app's light and dark themes as one YAML text inside a Kotlin string.
 * The top-level keys global, light_theme and dark_theme map to nested trees, and every leaf sits
 * under a modifier or text key with one color value of eight hexadecimal digits. The two theme
 * trees do not share every path: dark main_screen has no top_bar search_image, for example, and
 * the empty_layout and search_top_bar entries nest differently. A lookup that succeeds in one
 * theme can therefore find nothing in the other. Nothing here parses the text; whatever reads it
 * chooses which top-level key to use.
 */
package ru.velneza.common.resources

/**
 * Because this is a raw string without trimIndent, every space is kept exactly, and YAML reads
 * that indentation as structure. Top-level keys must stay at column zero, and each level is two
 * spaces deeper. Adding a dollar sign would start a Kotlin template. Lines starting with # are
 * YAML comments and are dropped. Under the core schema, a digit-only value such as 00000000 or
 * 80000000 is typed as an integer, while the other values stay strings. The four platform keys at
 * the end hold only a parent key naming light_theme or dark_theme. What that key does depends on
 * the reader.
 */
val themeResource = """global:
  black: &black FF000000
  white: &white FFFFFFFF
#TODO

light_theme:
  main_screen:
    modifier:
      color: FFFFFFFF
    top_bar:
      modifier:
        color: FF004465
      text:
        color: FFFFFFFF
      tab_indicator:
        modifier:
          color: FFE5F3F7
      logo_image:
        modifier:
          color: FFFFFFFF
      search_image:
        modifier:
          color: FFFFFFFF
    column:
      currency:
        row:
          modifier:
            color: FFEEEEEE
          lazy_row:
            row:
              name:
                modifier:
                  color: FF004465
              price:
                modifier:
                  color: FF004465
              arrow_up:
                modifier:
                  color: FF41962A
              arrow_down:
                modifier:
                  color: FFBC271A
      anons:
        modifier:
          color: FF002C42
        column:
          caption:
            text:
              color: 85FFFFFF
          title:
            text:
              color: FFFFFFFF
          subtitle:
            text:
              color: 80FFFFFF
          items:
            date:
              text:
                color: 80FFFFFF
            title:
              text:
                color: FFFFFFFF
            divider:
              modifier:
                color: 1AFFFFFF
            modifier:
              color: 66004465
            column:
              caption:
                text:
                  color: 85FFFFFF
              continue_button:
                modifier:
                  color: 66004465
                text:
                  color: FFFFFFFF
              subtitle:
                text:
                  color: 80FFFFFF
              title:
                text:
                  color: FFFFFFFF
          continue_button:
            modifier:
              color: 66004465
            text:
              color: FFFFFFFF
            icon:
              modifier:
                color: FFFFFFFF
      brightspot:
        modifier:
          color: FFFFFFFF
        large_item:
          description:
            icon:
              modifier:
                color: FFBF2B20
            text:
              color: FF000000
          icon:
            modifier:
              color: FFBF2B20
        small_item:
          text:
            color: FF000000
      main:
        modifier:
          color: FFEBF4F7
        title:
          text:
            color: FF000000
        icon:
          modifier:
            color: 993C3C43
        large_document:
          modifier:
            color: FFEBF4F7
          column:
            tag:
              text:
                color: FF004465
            title:
              text:
                color: FF000000
            description:
              text:
                color: FF000000
          divider:
            modifier:
              color: 5CB8B8BA
        small_document:
          modifier:
            color: FFEBF4F7
          row:
            placeholder:
              modifier:
                color: 33787880
            column:
              tag:
                text:
                  color: FF004465
              title:
                text:
                  color: FF000000
              description:
                text:
                  color: FF000000
          divider:
            modifier:
              color: 5CB8B8BA
          column:
            description:
              text:
                color: FF000000
            tag:
              text:
                color: FF004465
            title:
              text:
                color: FF000000
      opinion:
        modifier:
          color: FFFFFFFF
        row:
          column:
            type:
              text:
                color: 993C3C43
            title:
              text:
                color: FF000000
          image:
            modifier:
              color: FFEEEEEE
          placeholder:
            modifier:
              color: 2E3C3C43
        divider:
          modifier:
            color: 5CB8B8BA
      multimedia:
        modifier:
          color: FF3A3A3A
        column:
          header:
            text:
              color: FFFFFFFF
          icon:
            modifier:
              color: 99EBEBF5
          row:
            item:
              tag:
                modifier:
                  color: 99000000
                text:
                  color: FFFFFFFF
              title:
                text:
                  color: FFFFFFFF
              subtitle:
                text:
                  color: FFFFFFFF
      spend_time:
        modifier:
          color: FFFFFFFF
        header:
          text:
            color: FF000000
        item:
          modifier:
            color: FFFFFFFF
          number:
            text:
              color: 4D3C3C43
          description:
            column:
              tag:
                text:
                  color: FF004465
              title:
                text:
                  color: FF000000
              subtitle:
                text:
                  color: FF000000
              row:
                views:
                  modifier:
                    color: 993C3C43
              views:
                text:
                  color: 993C3C43
            divider:
              modifier:
                color: 5CB8B8BA

  ad_view:
    text:
      color: FF004465
    modifier:
      color: FFEEEEEE

  image_placeholder:
    modifier:
      color: 14747480

  search_layout:
    modifier:
      color: FFFFFFFF
    result_find:
      text:
        color: 4D3C3C43

  profile_screen:
    modifier:
      color: FFFFFFFF
    top_bar:
      modifier:
        color: FFFFFFFF
      title:
        text:
          color: FF1C1B1F
    subcategory:
      title:
        text:
          color: FF686868
      button:
        modifier:
          color: FFFFFFFF
        text:
          color: FF000000
      settings:
        theme_variant:
          content:
            disabled:
              modifier:
                color: FF49454F
            enabled:
              modifier:
                color: FFFFFFFF
          disabled:
            modifier:
              color: FFF2F2F7
          enabled:
            modifier:
              color: FF004465
        theme_variants:
          text:
            color: FF000000

  rubrics_screen:
    modifier:
      color: FFFFFFFF
    top_bar:
      modifier:
        color: FFFFFFFF
      title:
        text:
          color: FF1C1B1F
    rubric_button:
      modifier:
        color: FFFFFFFF
      text:
        color: FF000000
    author_item:
      row:
        image:
          modifier:
            color: FFEEEEEE
        image_border_color:
          modifier:
            color: 5CB8B8BA
        title:
          text:
            color: FF000000
    divider:
      modifier:
        color: 5CB8B8BA
    editions:
      modifier:
        color: FFF2F2F7
      images:
        modifier:
          color: FF004465
    newspaper:
      row:
        column:
          column2:
            modifier:
              color: FFE5F3F7
            archive:
              text:
                color: FF004465
            image:
              modifier:
                color: FF004465
    newspaper_item:
      column:
        date:
          text:
            color: 993C3C43
        number:
          text:
            color: FF000000
    rubric_text:
      text:
        color: FF000000
      radio_title:
        text:
          color: FF004465
    title:
      text:
        color: FF000000
    title_top_bar:
      modifier:
        color: FF004465

  common_button:
    icon:
      modifier:
        color: FF686868
    next_image:
      modifier:
        color: 4D3C3C43

  search_screen:
    modifier:
      color: FFF5F5F5

    empty_layout:
      image:
        modifier:
          color: FFE6E6E6
        not_found:
          text:
            color: FFFFFFFF
        retry:
          text:
            color: FFFFFFFF


    search_top_bar:
      text:
        color: FF000000
      text_field:
        modifier:
          color: FFFFFFFF
        leading_icon:
          modifier:
            color: FF686868
        placeholder:
          text:
            color: FF686868
        mic_icon:
          modifier:
            color: FF686868
        text_selection:
          cursor:
            modifier:
              color: FF000000
          handle:
            modifier:
              color: FF004465
          background:
            modifier:
              color: 4D3C3C43
    column:
      search_result:
        modifier:
          color: FFFFFFFF
        tag:
          text:
            color: FF006FC8
        title:
          text:
            color: FF000000
        subtitle:
          text:
            color: FF000000
        highlight_box:
          modifier:
            color: FFF2F2F7
        highlight:
          modifier:
            color: FFF9E6A6
          hightlight_text:
            modifier:
              color: FF000000
    filter_buttons:
      modifier:
        color: FFDBE8F3
      button:
        icon:
          modifier:
            color: FF004465
        text:
          color: FF004465
    calendar:
      weekday:
        modifier:
          color: FF000000
      days:
        modifier:
          color: FF000000
      selected:
        modifier:
          color: FF004465
      range:
        modifier:
          color: FFDBE8F3

  refreshable:
    modifier:
      color: FF002C42

  nav_panel:
    modifier:
      color: FFFFFFFF

  document_screen:
    modifier:
      color: FFFFFFFF
    top_bar:
      modifier:
        color: FFFFFFFF
      back_icon:
        modifier:
          color: FF49454F
      share_icon:
        modifier:
          color: FF004465
    column:
      row:
        date:
          text:
            color: 993C3C43
        dot:
          text:
            color: 993C3C43
        icon_views:
          modifier:
            color: 993C3C43
        views:
          text:
            color: 993C3C43
        icon_read_time:
          modifier:
            color: 993C3C43
        read_time:
          text:
            color: 993C3C43
      tag:
        text:
          color: FF004465
      title:
        text:
          color: FF000000
      subtitle:
        text:
          color: FF000000
      description:
        text:
          color: FF000000
      full_text:
        placeholder:
          modifier:
            color: 80CCCCCC
        text:
          color: FF000000
      photo:
        modifier:
          color: FFFFFFFF
        expand_button:
          modifier:
            color: 80000000
        column:
          text:
            color: 993C3C43
      gallery:
        modifier:
          color: FFEBEBEB
        row:
          count:
            text:
              color: 993C3C43
          expand_button:
            text:
              color: FF004465
            icon:
              modifier:
                color: FF004465
        photos_row:
          photo_item:
            comment:
              text:
                color: FF000000
            owner:
              text:
                color: 993C3C43
      subscription_category:
        title:
          text:
            color: FF686868
        switch_with_title:
          text:
            color: FF0080B6
          modifier:
            color: 14747480
      erid:
        text:
          color: FF888888
      brightspot:
        title:
          text:
            color: FF939393
      lazy_doc:
        column:
          box:
            description:
              text:
                color: FF000000
            gradient:
              button:
                modifier:
                  color: FFE5F3F7
                text:
                  color: FF004465
                icon:
                  modifier:
                    color: FF004465
                read_time:
                  text:
                    color: FF004465
              color1:
                modifier:
                  color: FF000000
              color2:
                modifier:
                  color: 1A000000
          date:
            text:
              color: 993C3C43
          subtitle:
            text:
              color: FF000000
          title:
            text:
              color: FF000000
      right_now_doc:
        right_now_title:
          text:
            color: FF000000

  zoomable_gallery:
    modifier:
      color: FF000000
    top_bar:
      modifier:
        color: CC000000
      text:
        color: FFFFFFFF
      icon:
        modifier:
          color: FFFFFFFF
    description:
      background:
        gradient:
          top:
            modifier:
              color: 00000000
          middle:
            modifier:
              color: 80000000
          middle2:
            modifier:
              color: CC000000
        modifier:
          color: CC000000
      comment:
        text:
          color: FFFFFFFF
      owner:
        text:
          color: 99EBEBF5
    bottom_bar:
      gradient_colors:
        top:
          modifier:
            color: 00000000
        middle:
          modifier:
            color: E6000000
        bottom:
          modifier:
            color: FF000000
    pager_indicator:
      active:
        modifier:
          color: FFFFFFFF
      inactive:
        modifier:
          color: 1EFFFFFF

  web_page_screen:
    modifier:
      color: FFFFFFFF
    top_bar:
      modifier:
        color: FFFFFFFF
      title:
        text:
          color: FF000000
      icons:
        modifier:
          color: FF49454F

  feedback_screen:
    modifier:
      color: FFFFFFFF
    top_bar:
      modifier:
        color: FFFFFFFF
      title:
        text:
          color: FF000000
      icons:
        modifier:
          color: FF49454F
      button:
        text:
          color: FFFFFFFF
        background:
          disabled:
            modifier:
              color: FF8C99A3
          enabled:
            modifier:
              color: FF004465
        content:
          disabled:
            modifier:
              color: FFF2F2F7
          enabled:
            modifier:
              color: FFFFFFFF
    title:
      text:
        color: FF000000
    button:
      text:
        color: FF004465
    bottom_sheet:
      answer:
        button:
          content:
            text:
              color: FFFFFFFF
        feedback:
          text:
            color: FF000000
        title:
          text:
            color: FF000000
      media:
        text:
          color: FF000000
      rating:
        text:
          color: FF000000
    column:
      selection_colors:
        background:
          modifier:
            color: 66004465
        handle:
          modifier:
            color: FF004465
      text_fields:
        backgroundColor:
          modifier:
            color: FFF2F2F7
        cursorColor:
          modifier:
            color: FF004465
        disabledIndicatorColor:
          modifier:
            color: 00FFFFFF
        email:
          error_indicator:
            modifier:
              color: FFBC271A
        errorIndicatorColor:
          modifier:
            color: FFBC271A
        errorLabelColor:
          modifier:
            color: FFBC271A
        focusedIndicatorColor:
          modifier:
            color: FF004465
        focusedLabelColor:
          modifier:
            color: FF004465
        large:
          counter:
            text:
              color: 993C3C43
        unfocusedIndicatorColor:
          modifier:
            color: 00FFFFFF
        unfocusedLabelColor:
          modifier:
            color: 993C3C43
      upload_screenshots_btn:
        modifier:
          color: FFE5F3F7
        content:
          text:
            color: FF004465
          icon:
            modifier:
              color: FF004465
    dialog:
      modifier:
        color: FFFFFFFF
      bottom_sheet:
        modifier:
          color: FFFFFFFF
        answer:
          button:
            modifier:
              color: FF004465
        handle:
          modifier:
            color: 66787880
        media:
          grid:
            checkbox:
              modifier:
                color: FF004465
        rating:
          row:
            icon:
              background:
                disabled:
                  modifier:
                    color: FFF2F2F7
                enabled:
                  modifier:
                    color: FF004465
              disabled:
                modifier:
                  color: FF79747E
              enabled:
                modifier:
                  color: FFFFFFFF
      buttons:
        text:
          color: FF004465
      icon:
        modifier:
          color: FF004465
      success:
        description:
          text:
            color: FF3C3C43
        title:
          text:
            color: FF000000
    images:
      row:
        row:
          name:
            text:
              color: FF000000
          size:
            text:
              color: 993C3C43
        second_row:
          error:
            text:
              color: FFBC271A

  node_screen:
    modifier:
      color: FFFFFFFF
    top_bar:
      modifier:
        color: FFFFFFFF
      back:
        modifier:
          color: FF49454F
      title:
        text:
          color: FF000000

  about_app_screen:
    modifier:
      color: FFFFFFFF
    top_bar:
      modifier:
        color: FFFFFFFF
      back:
        modifier:
          color: FF49454F
      title:
        text:
          color: FF000000
    velneria_logo:
      modifier:
        color: FF004465
    version:
      text:
        color: FF000000
    column:
      sebbia:
        text:
          color: FF9E9E9E
        link:
          text:
            color: FF9E9E9E

  large_node_item:
    modifier:
      color: FFFFFFFF
    date:
      text:
        color: 993C3C43
    column:
      title:
        text:
          color: FF000000
      description:
        text:
          color: FF000000
      footer:
        read_time:
          clock_icon:
            modifier:
              color: 993C3C43
          text:
            text:
              color: 993C3C43
        share_icon:
          modifier:
            color: FF004465
    divider:
      modifier:
        color: 99B8B8BA

  small_node_item:
    modifier:
      color: FFFFFFFF
    column:
      date:
        text:
          color: 993C3C43
      title:
        text:
          color: FF000000
      description:
        text:
          color: FF000000
      footer:
        read_time:
          clock_icon:
            modifier:
              color: 993C3C43
          text:
            text:
              color: 993C3C43
        share_icon:
          modifier:
            color: FF004465
    divider:
      modifier:
        color: 99B8B8BA
    date:
      text:
        color: 993C3C43
    read_time:
      clock_icon:
        modifier:
          color: 993C3C43
      text:
        text:
          color: 993C3C43
    share_icon:
      modifier:
        color: FF004465
    subtitle:
      text:
        color: FF000000

  subscriptions_screen:
    modifier:
      color: FFFFFFFF
    top_bar:
      modifier:
        color: FFFFFFFF
      text:
        color: FF000000
      icons:
        modifier:
          color: FF49454F
    subscription_category:
      title:
        text:
          color: FF686868
      switch_with_title:
        text:
          color: FF000000
        modifier:
          color: 14747480
  #
  tag:
    modifier:
      color: FFF4F4F4
    title:
      enabled:
        modifier:
          color: FF5688A0
      not_enabled:
        modifier:
          color: FF828282

  error_layout:
    modifier:
      color: FFFFFFFF
    image:
      modifier:
        color: FFC7C7C7
    title:
      text:
        color: FF000000
    description:
      text:
        color: FF000000
    refresh_button:
      text:
        color: FF004465

  switch_with_title:
    title:
      text:
        color: FF0080B6
    switch:
      checked_track:
        modifier:
          color: 8A004465
      unchecked_track:
        modifier:
          color: 61000000
      checked_thumb:
        modifier:
          color: FF004465
      unchecked_thumb:
        modifier:
          color: FFEEEEEE

  bottom_bar:
    modifier:
      color: FFFFFFFF
    buttons:
      icons:
        selected:
          modifier:
            color: FF004465
        default:
          modifier:
            color: FF49454F
        background:
          modifier:
            color: FFE5F3F7

  custom_alert_dialog:
    modifier:
      color: FFFFFFFF
    column:
      title:
        text:
          color: FF1C1B1F
      column:
        radio_button_row:
          button:
            modifier:
              color: FF004465
          text:
            color: FF1C1B1F
          divider:
            modifier:
              color: FFCAC4D0
      row:
        buttons:
          text:
            color: FF004465
  date_picker:
    title:
      text:
        color: FF49454F
    headline:
      text:
        color: FF1C1B1F
    chips:
      enabled:
        modifier:
          color: FF004465
      enabled_text:
        modifier:
          color: FFFFFFFF
      disabled:
        modifier:
          color: FF79747E
    date_select_buttons:
      enabled:
        modifier:
          color: FF004465
        enabled_text:
          modifier:
            color: FFFFFFFF
      disabled:
        modifier:
          color: FF79747E
    buttons:
      period:
        text:
          color: FF004465
      apply:
        text:
          color: FF004465
      cancel:
        text:
          color: FF004465
    reset:
      modifier:
        color: FF888888

  device_id_popup:
    background:
      modifier:
        color: FF444444
    content:
      modifier:
        color: FFFFFFFF
  newspaper_screen:
    modifier:
      color: FFFFFFFF
    column:
      newspaper:
        modifier:
          color: FFF2F2F7
        date:
          text:
            color: FF000000
        number:
          text:
            color: 993C3C43
    top_bar:
      modifier:
        color: FFFFFFFF
      back_icon:
        modifier:
          color: FF49454F
      title:
        text:
          color: FF1C1B1F
  loader:
    modifier:
      color: FF004465

dark_theme:
  main_screen:
    modifier:
      color: FF061621
    top_bar:
      modifier:
        color: FF061621
      text:
        color: FFFFFFFF
      tab_indicator:
        modifier:
          color: FFE5F3F7
      logo_image:
        modifier:
          color: FFFFFFFF
    column:
      anons:
        modifier:
          color: FF004465
        column:
          caption:
            text:
              color: 85FFFFFF
          title:
            text:
              color: FFFFFFFF
          subtitle:
            text:
              color: 80FFFFFF
          items:
            date:
              text:
                color: 80FFFFFF
            title:
              text:
                color: FFFFFFFF
            divider:
              modifier:
                color: 1AFFFFFF
            modifier:
              color: 660080B6
            column:
              caption:
                text:
                  color: 85FFFFFF
              continue_button:
                modifier:
                  color: 660080B6
                text:
                  color: FFFFFFFF
              subtitle:
                text:
                  color: 80FFFFFF
              title:
                text:
                  color: FFFFFFFF
          continue_button:
            modifier:
              color: 660080B6
            text:
              color: FFFFFFFF
            icon:
              modifier:
                color: FFFFFFFF
      brightspot:
        modifier:
          color: FF061621
        large_item:
          description:
            icon:
              modifier:
                color: FFBF2B20
            text:
              color: FFFFFFFF
          icon:
            modifier:
              color: FFBF2B20
        small_item:
          text:
            color: FFFFFFFF
      main:
        modifier:
          color: FF002C42
        title:
          text:
            color: FFFFFFFF
        icon:
          modifier:
            color: 99EBEBF5
        large_document:
          modifier:
            color: FF002C42
          column:
            tag:
              text:
                color: FF0080B6
            title:
              text:
                color: FFFFFFFF
            description:
              text:
                color: FFFFFFFF
          divider:
            modifier:
              color: 993C3C43
        small_document:
          modifier:
            color: FF002C42
          row:
            placeholder:
              modifier:
                color: 2EEBEBF5
            column:
              tag:
                text:
                  color: FF0080B6
              title:
                text:
                  color: FFFFFFFF
              description:
                text:
                  color: FFFFFFFF
          divider:
            modifier:
              color: 993C3C43
          column:
            description:
              text:
                color: FFFFFFFF
            tag:
              text:
                color: FF0080B6
            title:
              text:
                color: FFFFFFFF
      opinion:
        modifier:
          color: FF061621
        row:
          column:
            type:
              text:
                color: 99EBEBF5
            title:
              text:
                color: FFFFFFFF
          image:
            modifier:
              color: FF636363
          placeholder:
            modifier:
              color: 2E3C3C43
        divider:
          modifier:
            color: 993C3C43
      multimedia:
        modifier:
          color: 2E747480
        column:
          header:
            text:
              color: FFFFFFFF
          icon:
            modifier:
              color: 99EBEBF5
          row:
            item:
              tag:
                modifier:
                  color: 99000000
              title:
                text:
                  color: FFFFFFFF
              subtitle:
                text:
                  color: FFFFFFFF
      spend_time:
        modifier:
          color: FF061621
        header:
          text:
            color: FFFFFFFF
        item:
          modifier:
            color: FF061621
          number:
            text:
              color: 4DEBEBF5
          description:
            column:
              title:
                text:
                  color: FFFFFFFF
              row:
                views:
                  modifier:
                    color: 99EBEBF5
              views:
                text:
                  color: 99EBEBF5
            divider:
              modifier:
                color: 993C3C43
      currency:
        row:
          modifier:
            color: FF0D2433
          lazy_row:
            row:
              arrow_down:
                modifier:
                  color: FFE5533F
              arrow_up:
                modifier:
                  color: FF5CB85C
              name:
                modifier:
                  color: FFFFFFFF
              price:
                modifier:
                  color: FFFFFFFF

  profile_screen:
    modifier:
      color: FF061621
    top_bar:
      modifier:
        color: FF061621
      title:
        text:
          color: FFFFFFFF
    subcategory:
      title:
        text:
          color: 99EBEBF5
      button:
        modifier:
          color: FF061621
        text:
          color: FFFFFFFF
      settings:
        theme_variant:
          content:
            disabled:
              modifier:
                color: FFA9B4BC
            enabled:
              modifier:
                color: FFFFFFFF
          disabled:
            modifier:
              color: FF0D2433
          enabled:
            modifier:
              color: FF0080B6
        theme_variants:
          text:
            color: FFFFFFFF

  rubrics_screen:
    modifier:
      color: FF061621
    top_bar:
      modifier:
        color: FF061621
      title:
        text:
          color: FFFFFFFF
    rubric_button:
      modifier:
        color: FF061621
      text:
        color: FFFFFFFF
    author_item:
      row:
        image:
          modifier:
            color: FF1A3444
        image_border_color:
          modifier:
            color: 33B8B8BA
        title:
          text:
            color: FFFFFFFF
    divider:
      modifier:
        color: 33B8B8BA
    editions:
      modifier:
        color: FF0D2433
      images:
        modifier:
          color: FFFFFFFF
    newspaper:
      row:
        column:
          column2:
            modifier:
              color: FF0D2E40
            archive:
              text:
                color: FF7FC8E8
            image:
              modifier:
                color: FF7FC8E8
    newspaper_item:
      column:
        date:
          text:
            color: 99EBEBF5
        number:
          text:
            color: FFFFFFFF
    rubric_text:
      text:
        color: FFFFFFFF
      radio_title:
        text:
          color: FF7FC8E8
    title:
      text:
        color: FFFFFFFF
    title_top_bar:
      modifier:
        color: FFFFFFFF

  common_button:
    icon:
      modifier:
        color: 4DEBEBF5
    next_image:
      modifier:
        color: 4DEBEBF5

  search_screen:
    modifier:
      color: FF061621
    empty_layout:
      image:
        modifier:
          color: FF002C42
      not_found:
        text:
          color: FFFFFFFF
      retry:
        text:
          color: FFFFFFFF

    search_top_bar:
      text_field:
        text:
          color: FFFFFFFF
        modifier:
          color: FF061E2C
        leading_icon:
          modifier:
            color: 99EBEBF5
        placeholder:
          text:
            color: 99EBEBF5
        mic_icon:
          modifier:
            color: 99EBEBF5
        text_selection:
          cursor:
            modifier:
              color: FFFFFFFF
          handle:
            modifier:
              color: FF004465
          background:
            modifier:
              color: FF004465
    column:
      search_result:
        modifier:
          color: FF0D212E
        tag:
          text:
            color: FF006FC8
        title:
          text:
            color: FFFFFFFF
        subtitle:
          text:
            color: FFFFFFFF
        highlight_box:
          modifier:
            color: 3D767680
        highlight:
          hightlight_text:
            modifier:
              color: FF000000
          modifier:
            color: FFF9E6A6
    filter_buttons:
      modifier:
        color: FF004465
      button:
        icon:
          modifier:
            color: FFFFFFFF
        text:
          color: FFFFFFFF
    calendar:
      weekday:
        modifier:
          color: FFFFFFFF
      days:
        modifier:
          color: FFFFFFFF
      selected:
        modifier:
          color: FF004465
      range:
        modifier:
          color: FFDBE8F3

  document_screen:
    modifier:
      color: FF061621
    top_bar:
      modifier:
        color: FF061621
      back_icon:
        modifier:
          color: FFE5F3F7
      share_icon:
        modifier:
          color: FF0080B6
    column:
      row:
        date:
          text:
            color: 99EBEBF5
        dot:
          text:
            color: 99EBEBF5
        icon_views:
          modifier:
            color: 99EBEBF5
        views:
          text:
            color: 99EBEBF5
        icon_read_time:
          modifier:
            color: 99EBEBF5
        read_time:
          text:
            color: 99EBEBF5
      tag:
        text:
          color: FF0080B6
      title:
        text:
          color: FFFFFFFF
      subtitle:
        text:
          color: FFFFFFFF
      description:
        text:
          color: FFFFFFFF
      full_text:
        placeholder:
          modifier:
            color: 80888888
        text:
          color: FFFFFFFF
      photo:
        modifier:
          color: FF061621
        expand_button:
          modifier:
            color: 80000000
        column:
          text:
            color: 99EBEBF5
      gallery:
        modifier:
          color: 2E747480
        row:
          count:
            text:
              color: 99EBEBF5
          expand_button:
            text:
              color: FF0080B6
            icon:
              modifier:
                color: FF0080B6
        photos_row:
          photo_item:
            comment:
              text:
                color: FFFFFFFF
            owner:
              text:
                color: 99EBEBF5
      erid:
        text:
          color: FF888888
      subscription_category:
        title:
          text:
            color: 99EBEBF5
        switch_with_title:
          text:
            color: FF0080B6
          modifier:
            color: 14747480
      brightspot:
        title:
          text:
            color: FF939393
      lazy_doc:
        column:
          box:
            description:
              text:
                color: FFFFFFFF
            gradient:
              button:
                modifier:
                  color: FF0D2E40
                text:
                  color: FF7FC8E8
                icon:
                  modifier:
                    color: FF7FC8E8
                read_time:
                  text:
                    color: FF7FC8E8
              color1:
                modifier:
                  color: FFFFFFFF
              color2:
                modifier:
                  color: 1AFFFFFF
          date:
            text:
              color: 99EBEBF5
          subtitle:
            text:
              color: FFFFFFFF
          title:
            text:
              color: FFFFFFFF
      right_now_doc:
        right_now_title:
          text:
            color: FFFFFFFF

  zoomable_gallery:
    modifier:
      color: FF000000
    top_bar:
      modifier:
        color: CC000000
      text:
        color: FFFFFFFF
      icon:
        modifier:
          color: FFFFFFFF
    description:
      background:
        gradient:
          top:
            modifier:
              color: 00000000
          middle:
            modifier:
              color: 80000000
          middle2:
            modifier:
              color: CC000000
        modifier:
          color: CC000000
      comment:
        text:
          color: FFFFFFFF
      owner:
        text:
          color: 99EBEBF5
    bottom_bar:
      gradient_colors:
        top:
          modifier:
            color: 00000000
        middle:
          modifier:
            color: E6000000
        bottom:
          modifier:
            color: FF000000
    pager_indicator:
      active:
        modifier:
          color: FFFFFFFF
      inactive:
        modifier:
          color: 1EFFFFFF

  web_page_screen:
    modifier:
      color: FF061621
    top_bar:
      modifier:
        color: FF061621
      title:
        text:
          color: FFFFFFFF
      icons:
        modifier:
          color: FFFFFFFF

  feedback_screen:
    modifier:
      color: FF061621
    top_bar:
      modifier:
        color: FF061621
      title:
        text:
          color: FFFFFFFF
      icons:
        modifier:
          color: FFFFFFFF
      button:
        text:
          color: FFFFFFFF
        background:
          disabled:
            modifier:
              color: FF3A4B57
          enabled:
            modifier:
              color: FF0080B6
        content:
          disabled:
            modifier:
              color: FFB8C2C9
          enabled:
            modifier:
              color: FFFFFFFF
    title:
      text:
        color: FFFFFFFF
    button:
      text:
        color: FF0080B6
    bottom_sheet:
      answer:
        button:
          content:
            text:
              color: FFFFFFFF
        feedback:
          text:
            color: FFFFFFFF
        title:
          text:
            color: FFFFFFFF
      media:
        text:
          color: FFFFFFFF
      rating:
        text:
          color: FFFFFFFF
    column:
      selection_colors:
        background:
          modifier:
            color: 660080B6
        handle:
          modifier:
            color: FF0080B6
      text_fields:
        backgroundColor:
          modifier:
            color: FF0D2433
        cursorColor:
          modifier:
            color: FF0080B6
        disabledIndicatorColor:
          modifier:
            color: 00FFFFFF
        email:
          error_indicator:
            modifier:
              color: FFE5533F
        errorIndicatorColor:
          modifier:
            color: FFE5533F
        errorLabelColor:
          modifier:
            color: FFE5533F
        focusedIndicatorColor:
          modifier:
            color: FF0080B6
        focusedLabelColor:
          modifier:
            color: FF7FC8E8
        large:
          counter:
            text:
              color: 99EBEBF5
        unfocusedIndicatorColor:
          modifier:
            color: 00FFFFFF
        unfocusedLabelColor:
          modifier:
            color: 99EBEBF5
      upload_screenshots_btn:
        modifier:
          color: FF0D2E40
        content:
          text:
            color: FF7FC8E8
          icon:
            modifier:
              color: FF7FC8E8
    dialog:
      modifier:
        color: FF0D2433
      bottom_sheet:
        modifier:
          color: FF0D2433
        answer:
          button:
            modifier:
              color: FF0080B6
        handle:
          modifier:
            color: 66EBEBF5
        media:
          grid:
            checkbox:
              modifier:
                color: FF0080B6
        rating:
          row:
            icon:
              background:
                disabled:
                  modifier:
                    color: FF1A3444
                enabled:
                  modifier:
                    color: FF0080B6
              disabled:
                modifier:
                  color: FFA9B4BC
              enabled:
                modifier:
                  color: FFFFFFFF
      buttons:
        text:
          color: FF7FC8E8
      icon:
        modifier:
          color: FF7FC8E8
      success:
        description:
          text:
            color: FFD8DEE3
        title:
          text:
            color: FFFFFFFF
    images:
      row:
        row:
          name:
            text:
              color: FFFFFFFF
          size:
            text:
              color: 99EBEBF5
        second_row:
          error:
            text:
              color: FFE5533F

  node_screen:
    modifier:
      color: FF061621
    top_bar:
      modifier:
        color: FF061621
      back:
        modifier:
          color: FFFFFFFF
      title:
        text:
          color: FFFFFFFF

  about_app_screen:
    modifier:
      color: FF061621
    top_bar:
      modifier:
        color: FF061621
      back:
        modifier:
          color: FFE5F3F7
      title:
        text:
          color: FFFFFFFF
    velneria_logo:
      modifier:
        color: FF0080B6
    version:
      text:
        color: FFFFFFFF
    column:
      sebbia:
        text:
          color: FF9E9E9E
        link:
          text:
            color: FF9E9E9E

  large_node_item:
    modifier:
      color: FF061621
    date:
      text:
        color: 99EBEBF5
    column:
      title:
        text:
          color: FFFFFFFF
      description:
        text:
          color: FFFFFFFF
      footer:
        read_time:
          clock_icon:
            modifier:
              color: 99EBEBF5
          text:
            text:
              color: 99EBEBF5
        share_icon:
          modifier:
            color: FF0080B6
    divider:
      modifier:
        color: 1FB8B8BA

  small_node_item:
    modifier:
      color: FF061621
    column:
      date:
        text:
          color: 99EBEBF5
      title:
        text:
          color: FFFFFFFF
      description:
        text:
          color: FFFFFFFF
      footer:
        read_time:
          clock_icon:
            modifier:
              color: 99EBEBF5
          text:
            text:
              color: 99EBEBF5
        share_icon:
          modifier:
            color: FF0080B6
    divider:
      modifier:
        color: 1FB8B8BA
    date:
      text:
        color: 99EBEBF5
    read_time:
      clock_icon:
        modifier:
          color: 99EBEBF5
      text:
        text:
          color: 99EBEBF5
    share_icon:
      modifier:
        color: FF0080B6
    subtitle:
      text:
        color: FFFFFFFF

  subscriptions_screen:
    modifier:
      color: FF061621
    top_bar:
      modifier:
        color: FF061621
      text:
        color: FFFFFFFF
      icons:
        modifier:
          color: FFFFFFFF
    subscription_category:
      title:
        text:
          color: 99EBEBF5
      switch_with_title:
        text:
          color: FFFFFFFF
        modifier:
          color: 14747480

  tag:
    modifier:
      color: 2E747480
    title:
      enabled:
        modifier:
          color: FF5688A0
      not_enabled:
        modifier:
          color: FF828282

  error_layout:
    modifier:
      color: FF061621
    image:
      modifier:
        color: FFC7C7C7
    title:
      text:
        color: FFFFFFFF
    description:
      text:
        color: FFFFFFFF
    refresh_button:
      text:
        color: FF0080B6

  switch_with_title:
    title:
      text:
        color: FFFFFFFF
    switch:
      checked_track:
        modifier:
          color: 8A0080B6
      unchecked_track:
        modifier:
          color: 61FFFFFF
      checked_thumb:
        modifier:
          color: FF0080B6
      unchecked_thumb:
        modifier:
          color: FF798286

  bottom_bar:
    modifier:
      color: FF061E2C
    buttons:
      icons:
        selected:
          modifier:
            color: FFFFFFFF
        default:
          modifier:
            color: FF999999
        background:
          modifier:
            color: 3D0080B6

  custom_alert_dialog:
    modifier:
      color: FF061621
    column:
      title:
        text:
          color: FFFFFFFF
      column:
        radio_button_row:
          button:
            modifier:
              color: FF0080B6
          text:
            color: FFFFFFFF
          divider:
            modifier:
              color: FF313033
      row:
        buttons:
          text:
            color: FF0080B6

  ad_view:
    text:
      color: FF0080B6
    modifier:
      color: FF636363

  image_placeholder:
    modifier:
      color: 2E747480

  search_layout:
    modifier:
      color: FF061621
    result_find:
      text:
        color: 4DEBEBF5

  refreshable:
    modifier:
      color: FF0080B6

  date_picker:
    title:
      text:
        color: FFFFFBFE
    headline:
      text:
        color: FFFFFBFE
    chips:
      enabled:
        modifier:
          color: FF0080B6
      enabled_text:
        modifier:
          color: FFFFFFFF
      disabled:
        modifier:
          color: FF79747E
    date_select_buttons:
      enabled:
        modifier:
          color: FF0080B6
      disabled:
        modifier:
          color: FF79747E
    buttons:
      period:
        text:
          color: FF0080B6
      apply:
        text:
          color: FF0080B6
      cancel:
        text:
          color: FF0080B6
    reset:
      modifier:
        color: FF888888

  nav_panel:
    modifier:
      color: FF061E2C

  device_id_popup:
    background:
      modifier:
        color: FF444444
    content:
      modifier:
        color: FFFFFFFF
  newspaper_screen:
    modifier:
      color: FF061621
    column:
      newspaper:
        modifier:
          color: FF0D2433
        date:
          text:
            color: FFFFFFFF
        number:
          text:
            color: 99EBEBF5
    top_bar:
      modifier:
        color: FF061621
      back_icon:
        modifier:
          color: FFE5F3F7
      title:
        text:
          color: FFFFFFFF
  loader:
    modifier:
      color: FF0080B6

dark_theme_IOS:
  parent: dark_theme

light_theme_IOS:
  parent: light_theme

dark_theme_ANDROID:
  parent: dark_theme

light_theme_ANDROID:
  parent: light_theme
"""
