/*
 * Holds, in one Kotlin string, a nested table of layout numbers, font names, weights, colors and
 * Russian interface texts grouped by screen and by element. Each level is written as an indented
 * key followed by a colon, and each leaf is a key followed by a colon and a value. The top-level
 * sections are global, default_variant, default_variant_IOS and default_variant_ANDROID, and the
 * last two each name default_variant as their parent. No parsing happens here: whatever code reads
 * valueResource interprets the paths, the parent links and the values.
 */
package ru.velneza.common.resources

/**
 * This is a raw triple-quoted literal with no trimIndent call, so every space, quote mark and hash
 * sign reaches the reader exactly as typed, and no escape is processed. Top-level keys must
 * therefore stay at column zero, and nesting is mostly two spaces per level. As a worked lookup,
 * default_variant, main_screen, top_bar, modifier, height gives 64. For default_variant,
 * main_screen, top_bar, modifier, padding_vertical, the default section lists 20, while
 * default_variant_IOS lists 10. The Russian text sits under text, language, ru, with some values
 * in quotes and most without.
 */
val valueResource = """global: . #TODO

default_variant:
  main_screen:
    top_bar:
      modifier:
        height: 64
        padding_vertical: 20
      text:
        font_and: NotoSans
        font_ios: NotoSans
        size: 14
        weight: 600
      tab_indicator:
        modifier:
          height: 4
          padding_horizontal: 45
      main:
        text:
          language:
            ru: Главное
      feed:
        text:
          language:
            ru: Лента
      logo_image:
        modifier:
          height: 22
    column:
      modifier:
        inset: 20
        padding_bottom: 16
      ad:
        modifier:
          padding_horizontal: 16
          padding_vertical: 20

      currency:
        row:
          modifier:
            height: 38
          lazy_row:
            modifier:
              padding_horizontal: 15
            row:
              modifier:
                padding_end: 27
              name:
                text:
                  size: 14
                  font_and: NotoSans
                  weight: 600
                modifier:
                  padding_end: 4
              price:
                text:
                  size: 14
                  font_and: NotoSans
                  weight: 600
                modifier:
                  padding_end: 4
              arrows:
                modifier:
                  size: 10
      anons:
        image:
          modifier:
            height: 275
        column:
          modifier:
            padding_horizontal: 16
            padding_vertical: 10
          caption:
            modifier:
              padding_bottom: 10
            text:
              font_and: NotoSans
              font_ios: NotoSans
              size: 17
              weight: 400
          title:
            text:
              font_and: NotoSans
              font_ios: NotoSans
              size: 22
              weight: 600
          subtitle:
            modifier:
              padding_top: 5
              padding_bottom: 5
            text:
              font_and: NotoSans
              font_ios: NotoSans
              size: 17
              weight: 400
          items:
            modifier:
              padding_bottom: 14
              radius: 8
            date:
              modifier:
                padding_bottom: 8
                padding_end: 16
              text:
                font_and: NotoSans
                font_ios: NotoSans
                size: 13
                weight: 400
            title:
              modifier:
                padding_bottom: 16
                padding_end: 16
              text:
                font_and: NotoSans
                font_ios: NotoSans
                size: 16
                weight: 600
            divider:
              modifier:
                height: 1
                padding_start: 16
            column:
              caption:
                text:
                  size: 17
                  weight: 400
                  font_and: NotoSans
                modifier:
                  padding_bottom: 10
              continue_button:
                text:
                  size: 14
                  weight: 500
                  font_and: NotoSans
                modifier:
                  padding_horizontal: 12
                  padding_vertical: 8
              modifier:
                padding_horizontal: 16
                padding_vertical: 10
              subtitle:
                text:
                  size: 17
                  weight: 400
                  font_and: NotoSans
                modifier:
                  padding_bottom: 6
                  padding_top: 6
              title:
                text:
                  size: 22
                  weight: 600
                  font_and: NotoSans
          continue_button:
            modifier:
              padding_horizontal: 12
              padding_vertical: 8
              padding_top: 14
            text:
              font_and: NotoSans
              font_ios: NotoSans
              size: 14
              weight: 500
      brightspot:
        large_item:
          image:
            modifier:
              height: 250
          description:
            modifier:
              padding_horizontal: 16
              padding_vertical: 10
            icon:
              modifier:
                padding_end: 4
            text:
              font_and: NotoSans
              font_ios: NotoSans
              size: 22
              weight: 600
        small_item:
          round:
            modifier:
              padding_end: 3
          modifier:
            padding_horizontal: 13
            padding_vertical: 10
            inset: 4
          text:
            font_and: NotoSans
            font_ios: NotoSans
            size: 17
            weight: 400
      main:
        title:
          modifier:
            padding_horizontal: 16
            padding_vertical: 12
          text:
            font_and: NotoSans
            font_ios: NotoSans
            size: 24
            weight: 700
            language:
              ru: Главное
        large_document:
          image:
            modifier:
              height: 230
          column:
            modifier:
              padding_horizontal: 16
              padding_top: 12
              padding_bottom: 18
              inset: 4
            tag:
              text:
                font_and: NotoSans
                font_ios: NotoSans
                size: 12
                weight: 600
            title:
              text:
                font_and: NotoSans
                font_ios: NotoSans
                size: 17
                weight: 600
            description:
              text:
                font_and: NotoSans
                font_ios: NotoSans
                size: 15
                weight: 400
          divider:
            modifier:
              height: 1
              padding_horizontal: 16
        small_document:
          modifier:
            padding_start: 16
            padding_top: 18
          row:
            modifier:
              inset: 12
              padding_end: 16
            image:
              modifier:
                size: 64
                radius: 10
            placeholder:
              modifier:
                height: 43
                width: 23
            column:
              modifier:
                inset: 4
                padding_bottom: 18
              tag:
                text:
                  font_and: NotoSans
                  font_ios: NotoSans
                  size: 12
                  weight: 600
              title:
                text:
                  font_and: NotoSans
                  font_ios: NotoSans
                  size: 17
                  weight: 600
              description:
                text:
                  font_and: NotoSans
                  font_ios: NotoSans
                  size: 15
                  weight: 400
          divider:
            modifier:
              height: 1
              padding_end: 16
              padding_horizontal: 16
          column:
            description:
              text:
                size: 15
                weight: 400
                font_and: NotoSans
            modifier:
              inset: 4
              padding_bottom: 16
              padding_horizontal: 16
              padding_top: 12
            tag:
              text:
                size: 12
                weight: 600
                font_and: NotoSans
            title:
              text:
                size: 17
                weight: 600
                font_and: NotoSans
      opinion:
        modifier:
          padding_horizontal: 16
          padding_top: 16
        row:
          modifier:
            padding_end: 6
          placeholder:
            modifier:
              height: 70
              width: 40
          column:
            modifier:
              inset: 4
              padding_bottom: 16
              padding_end: 12
            type:
              text:
                font_and: NotoSans
                font_ios: NotoSans
                size: 14
                weight: 400
              modifier:
                padding_top: 16
            title:
              text:
                font_and: NotoSans
                font_ios: NotoSans
                size: 18
                weight: 600
            subtitle:
              text:
                font_and: NotoSans
                font_ios: NotoSans
                size: 15
                weight: 400
          image:
            modifier:
              size: 100
              radius: 10
              padding_vertical: 17
        divider:
          modifier:
            height: 1
      multimedia:
        column:
          modifier:
            inset: 12
          header:
            modifier:
              padding: 16
            text:
              font_and: NotoSans
              font_ios: NotoSans
              size: 24
              weight: 600
              language:
                ru: Мультимедиа
          row:
            modifier:
              padding_bottom: 16
              padding_start: 16
              padding_end: 16
              inset: 16
            item:
              modifier:
                width: 300
              image:
                modifier:
                  height: 192
                  padding_bottom: 10
              tag:
                text:
                  size: 13
                  weight: 400
                modifier:
                  padding_out: 10
                  padding_horizontal: 6
                  padding_vertical: 4
              title:
                modifier:
                  padding_bottom: 4
                text:
                  font_and: NotoSans
                  font_ios: NotoSans
                  size: 17
                  weight: 600
              subtitle:
                text:
                  font_and: NotoSans
                  font_ios: NotoSans
                  size: 16
                  weight: 400

      spend_time:
        header:
          modifier:
            padding_start: 16
            padding_end: 16
            padding_top: 20
            padding_bottom: 4
          text:
            font_and: NotoSans
            font_ios: NotoSans
            size: 20
            weight: 600
            language:
              ru: Самое читаемое
        item:
          number:
            modifier:
              width: 60
            text:
              font_and: NotoSans
              size: 29
              weight: 400
          description:
            column:
              modifier:
                padding_top: 15
                padding_bottom: 16
                padding_end: 16
                inset: 4
              title:
                text:
                  font_and: NotoSans
                  font_ios: NotoSans
                  size: 20
                  weight: 600
              row:
                icon:
                  modifier:
                    width: 17
                    height: 10
                    padding_end: 4
              views:
                text:
                  size: 13
                  weight: 400
                  font_and: NotoSans
            divider:
              modifier:
                height: 1
                padding_end: 16

  feed_layout:
    ad:
      modifier:
        padding_horizontal: 16
        padding_vertical: 20

  exit_warning:
    text:
      language:
        ru: Нажмите ещё раз для выхода

  profile_screen:
    modifier:
      color: FFFFFFFF
    top_bar:
      title:
        text:
          font_and: NotoSans
          font_ios: NotoSans
          size: 32
          weight: 600
          language:
            ru: Настройки
    subcategory:
      title:
        text:
          font_and: NotoSans
          font_ios: NotoSans
          size: 15
          weight: 500
        modifier:
          padding_horizontal: 16
          padding_vertical: 14
      button:
        text:
          font_and: NotoSans
          font_ios: NotoSans
          size: 16
          weight: 400
      settings:
        spacer:
          modifier:
            padding_top: 30
        notification:
          text:
            language:
              ru: Уведомления
        dark_theme:
          text:
            language:
              ru: Темная тема
        dialog_title:
          text:
            language:
              ru: Тема оформления
        theme_variants:
          text:
            size: 13
            weight: 500
            font_and: NotoSans
          dark:
            text:
              language:
                ru: Тёмная
          light:
            text:
              language:
                ru: Светлая
          row:
            buttons:
              modifier:
                height: 56
                inset: 4
                radius: 12
            modifier:
              inset: 8
              padding_horizontal: 16
          system:
            text:
              language:
                ru: Системная
      support:
        text:
          language:
            ru: Поддержка
        feedback:
          text:
            language:
              ru: Обратная связь
        legal_info:
          text:
            language:
              ru: Правовая информация
        about_app:
          text:
            language:
              ru: О приложении

  rubrics_screen:
    themes:
      modifier:
        padding_bottom: 16
      column:
        modifier:
          padding_horizontal: 16
      theme_name:
        modifier:
          padding_bottom: 8
        text:
          font_and: NotoSans
          weight: 500
          size: 15
    top_bar:
      title:
        text:
          font_and: NotoSans
          font_ios: NotoSans
          size: 32
          weight: 600
          language:
            ru: Рубрики
    rubric_button:
      text:
        font_and: NotoSans
        font_ios: NotoSans
        size: 16
        weight: 400
    author:
      modifier:
        padding_bottom: 16
    author_item:
      row:
        image:
          modifier:
            border: 1
            padding_top: 4
            size: 48
        modifier:
          padding_bottom: 12
          padding_horizontal: 16
        title:
          text:
            size: 16
            weight: 400
            font_and: NotoSans
          modifier:
            padding_start: 12
    divider:
      modifier:
        padding_horizontal: 16
    editions:
      column:
        flow_row:
          image:
            modifier:
              height: 32
              padding_bottom: 16
          modifier:
            padding_horizontal: 16
    logo_image:
      modifier:
        padding_bottom: 8
        padding_start: 16
        padding_top: 16
    newspaper:
      modifier:
        padding_bottom: 16
      row:
        column:
          column2:
            archive:
              text:
                language:
                  ru: Архив
                size: 14
                weight: 600
                font_and: NotoSans
            image:
              modifier:
                size: 32
            modifier:
              shape: 8
              width: 90
          modifier:
            padding_end: 16
            padding_start: 6
        spacer:
          modifier:
            padding_start: 10
    newspaper_item:
      column:
        date:
          text:
            size: 13
            weight: 400
            font_and: NotoSans
          modifier:
            padding_bottom: 4
            padding_top: 8
        image:
          modifier:
            elevation: 4
            width: 90
        modifier:
          padding_horizontal: 6
        number:
          text:
            size: 13
            weight: 600
            font_and: NotoSans
    radio:
      clickable_text:
        modifier:
          padding_start: 16
          padding_top: 8
      modifier:
        padding_bottom: 16
    rubric_text:
      text:
        size: 16
        weight: 400
        font_and: NotoSans
      modifier:
        padding_bottom: 8
      radio_title:
        text:
          size: 16
          weight: 600
          font_and: NotoSans
    rubrics:
      modifier:
        padding_bottom: 16
      row:
        modifier:
          padding_horizontal: 16
          spaced_by: 16
    title:
      text:
        size: 20
        weight: 700
        font_and: NotoSans
      modifier:
        padding_bottom: 12
        padding_start: 16
        padding_top: 16

  common_button:
    modifier:
      padding_horizontal: 16
      padding_vertical: 11
    icon:
      modifier:
        size: 19
    text:
      modifier:
        padding_end: 16
        padding_start: 32
    next_image:
      modifier:
        size: 15

  search_screen:
    search_top_bar:
      modifier:
        padding_horizontal: 16
        padding_vertical: 18
      text_field:
        text:
          font_and: Roboto
          font_ios: NotoSans
          size: 16
          weight: 500
        modifier:
          padding_horizontal: 16
          padding_vertical: 12
          height: 50
          elevation: 3
          shadow: 8
        leading_icon:
          modifier:
            size: 24
        placeholder:
          modifier:
            padding_start: 24
            padding_end: 16
          text:
            font_and: NotoSans
            font_ios: NotoSans
            size: 16
            weight: 500
            language:
              ru: Введите запрос
        mic_icon:
          modifier:
            size: 24
    column:
      modifier:
        inset: 8
      search_result:
        modifier:
          padding_horizontal: 24
          padding_vertical: 16
          inset: 8
        tag:
          text:
            font_and: NotoSans
            font_ios: NotoSans
            size: 12
            weight: 500
        title:
          text:
            font_and: NotoSans
            font_ios: NotoSans
            size: 20
            weight: 500
        subtitle:
          text:
            font_and: NotoSans
            font_ios: NotoSans
            size: 15
            weight: 400
        highlight_box:
          modifier:
            radius: 4
            padding: 10
    empty_layout:
      image:
        modifier:
          width: 113
          height: 151
      not_found:
        text:
          size: 20
          weight: 600
          font_and: NotoSans
          language:
            ru: Ничего не найдено
        modifier:
          padding_top: 16
      retry:
        text:
          size: 17
          weight: 400
          font_and: NotoSans
          language:
            ru: Попробуйте другой запрос
        modifier:
          padding_top: 8
    filter_buttons:
      modifier:
        padding: 16
        inset: 8
      button:
        modifier:
          radius: 8
          height: 40
        icon:
          modifier:
            padding_end: 8
            width: 18
            height: 12
        text:
          font_and: NotoSans
          font_ios: NotoSans
          size: 14
          weight: 600
  search_layout:
    result_find:
      size: 13
      font_and: NotoSans
      weight: 400
      modifier:
        padding_top: 10
        padding_start: 16
    find:
      text:
        language:
          ru: Найдено
    result:
      text:
        language:
          ru: материала
    loader:
      modifier:
        padding_vertical: 16
        size: 32

  node_screen:
    modifier:
      padding_bottom: 8
      padding_top: 4
    title:
      modifier:
        padding_horizontal: 16
        padding_bottom: 8
      text:
        font_and: NotoSans
        font_ios: NotoSans
        size: 24
        weight: 600
    switch:
      modifier:
        padding_horizontal: 16
        padding_bottom: 4
      title:
        text:
          font_and: NotoSans
          font_ios: NotoSans
          size: 17
          weight: 400
          language:
            ru: Подписаться
    ad:
      modifier:
        padding_horizontal: 16
        padding_vertical: 20

  large_node_item:
    subtitle:
      text:
        font_and: NotoSans
        weight: 400
        size: 14
    date:
      modifier:
        padding_horizontal: 16
        padding_bottom: 12
        padding_top: 16
      text:
        font_and: NotoSans
        font_ios: NotoSans
        size: 13
        weight: 400
    image:
      modifier:
        padding_bottom: 10
    column:
      modifier:
        padding_top: 4
        padding_horizontal: 16
        inset: 6
      title:
        modifier:
          padding_bottom: 4
        text:
          font_and: NotoSans
          font_ios: NotoSans
          size: 20
          weight: 600
      description:
        modifier:
          padding_bottom: 11
        text:
          font_and: NotoSans
          font_ios: NotoSans
          size: 17
          weight: 400
      tags:
        modifier:
          tag_inset: 6
          line_inset: 6
      footer:
        read_time:
          clock_icon:
            modifier:
              size: 18
              padding_end: 4
          text:
            text:
              font_and: NotoSans
              font_ios: NotoSans
              size: 13
              weight: 400
              language:
                ru: мин
        share_icon:
          modifier:
            size: 24
    divider:
      modifier:
        height: 1
        padding_horizontal: 16
        padding_top: 16

  small_node_item:
    modifier:
      padding_start: 16
      padding_top: 16
    column:
      modifier:
        padding_end: 16
        padding_horizontal: 16
        padding_top: 4
      date:
        modifier:
          padding_bottom: 4
        text:
          font_and: NotoSans
          font_ios: NotoSans
          size: 13
          weight: 400
      title:
        modifier:
          padding_bottom: 4
        text:
          font_and: NotoSans
          font_ios: NotoSans
          size: 20
          weight: 600
      description:
        modifier:
          padding_bottom: 11
        text:
          font_and: NotoSans
          font_ios: NotoSans
          size: 17
          weight: 400
      tags:
        modifier:
          tag_inset: 6
          line_inset: 6
      footer:
        read_time:
          clock_icon:
            modifier:
              size: 24
              padding_end: 4
          text:
            text:
              font_and: NotoSans
              font_ios: NotoSans
              size: 13
              weight: 400
              language:
                ru: мин
        share_icon:
          modifier:
            size: 24
    divider:
      modifier:
        height: 1
        padding_horizontal: 16
    date:
      text:
        size: 13
        weight: 400
        font_and: NotoSans
      modifier:
        padding_bottom: 12
        padding_horizontal: 16
        padding_top: 16
    image:
      modifier:
        padding_bottom: 10
    read_time:
      clock_icon:
        modifier:
          padding_end: 4
          size: 18
      text:
        text:
          language:
            ru: мин
          size: 13
          weight: 400
          font_and: NotoSans
    share_icon:
      modifier:
        size: 24
    subtitle:
      text:
        size: 17
        weight: 400
        font_and: NotoSans

  tag:
    title:
      text:
        font_and: NotoSans
        font_ios: NotoSans
        size: 13
        weight: 400

  document_screen:
    top_bar:
      modifier:
        elevation: 0
    column:
      row:
        modifier:
          padding_start: 16
        date:
          text:
            font_and: NotoSans
            font_ios: NotoSans
            size: 13
            weight: 400
        dot:
          text:
            font_and: NotoSans
            font_ios: NotoSans
            weight: 400
            size: 15
          modifier:
            padding_horizontal: 5
        icon_views:
          modifier:
            width: 18
            height: 11
            padding_end: 5
        views:
          text:
            font_and: NotoSans
            font_ios: NotoSans
            weight: 400
            size: 13
            language:
              ru: "просмотр"
        icon_read_time:
          modifier:
            size: 13
            padding_end: 5
        read_time:
          text:
            font_and: NotoSans
            font_ios: NotoSans
            weight: 400
            size: 13
            language:
              ru: "мин"
      tag:
        text:
          font_and: NotoSans
          font_ios: NotoSans
          size: 14
          weight: 400
        modifier:
          padding_bottom: 16
          padding_horizontal: 16
      image:
        modifier:
          height: 280
          padding_bottom: 10
      title:
        text:
          font_and: NotoSans
          font_ios: NotoSans
          size: 29
          weight: 600
        modifier:
          padding_horizontal: 16
          extra_line_height: 5
          padding_bottom: 8
      subtitle:
        text:
          font_and: NotoSans
          font_ios: NotoSans
          size: 18
          weight: 600
        modifier:
          padding_top: 10
          padding_horizontal: 16
          extra_line_height: 5
      description:
        text:
          font_and: NotoSans
          font_ios: NotoSans
          size: 18
          weight: 400
        modifier:
          padding_top: 16
          #padding_bottom: 16
          padding_horizontal: 16
      photo:
        expand_button:
          modifier:
            padding: 7
            size: 32
          icon:
            modifier:
              size: 16
        column:
          modifier:
            padding_horizontal: 16
            padding_vertical: 8
          text:
            font_and: NotoSans
            font_ios: NotoSans
            size: 14
            weight: 400
      gallery:
        modifier:
          height: 359
          padding_bottom: 16
          padding_top: 16
        photos_row:
          modifier:
            padding_top: 20
            padding_horizontal: 16
            inset: 16
          photo_item:
            modifier:
              width: 300
            photo:
              padding_bottom: 10
              height: 192
            comment:
              text:
                font_and: NotoSans
                font_ios: NotoSans
                size: 14
                weight: 400
            owner:
              text:
                font_and: NotoSans
                font_ios: NotoSans
                size: 14
                weight: 400
                language:
                  ru: Фото
        row:
          modifier:
            padding_start: 16
            padding_bottom: 16
          count:
            text:
              font_and: NotoSans
              font_ios: NotoSans
              size: 16
              weight: 400
              language:
                ru: фото
          expand_button:
            modifier:
              padding_end: 8
            text:
              font_and: NotoSans
              font_ios: NotoSans
              size: 16
              weight: 400
              language:
                ru: Развернуть
      web_view:
        modifier:
          padding_horizontal: 16
          padding_top: 16
        placeholder:
          modifier:
            height: 13
            inset: 10
            lines_count: 30
      erid:
        modifier:
          padding_horizontal: 16
        text:
          font_and: NotoSans
          font_ios: NotoSans
          size: 10
          weight: 500
      ad:
        modifier:
          padding_horizontal: 16
          padding_vertical: 20
      subscription_category:
        title:
          modifier:
            padding_horizontal: 16
            padding_top: 16
            padding_bottom: 4
          text:
            font_and: NotoSans
            font_ios: NotoSans
            weight: 600
            size: 17
        switch_with_title:
          text:
            font_and: NotoSans
            font_ios: NotoSans
            weight: 400
            size: 17
          modifier:
            switch_height: 60
            padding_vertical: 6
            padding_horizontal: 16
      brightspot:
        title:
          modifier:
            padding_horizontal: 27
            padding_top: 16
          text:
            font_and: NotoSans
            font_ios: NotoSans
            size: 20
            weight: 600
            language:
              ru: "Картина дня"
        divider:
          modifier:
            padding_horizontal: 16
      lazy_doc:
        column:
          box:
            description:
              text:
                size: 16
                weight: 400
                font_and: NotoSans
                line_height: 22
            gradient:
              button:
                text:
                  language:
                    ru: Читать далее
                  size: 15
                  weight: 600
                  font_and: NotoSans
                border:
                  modifier:
                    radius: 8
                icon:
                  modifier:
                    padding_end: 4
                    size: 16
                modifier:
                  padding_horizontal: 16
                  padding_vertical: 12
                read_time:
                  text:
                    language:
                      ru: мин
                    size: 13
                    weight: 400
                    font_and: NotoSans
            modifier:
              padding_bottom: 12
              padding_top: 8
          date:
            text:
              size: 13
              weight: 400
              font_and: NotoSans
          divider:
            modifier:
              padding_bottom: 16
          image:
            modifier:
              padding_top: 8
              radius: 8
          modifier:
            padding_horizontal: 16
            padding_top: 24
          subtitle:
            text:
              size: 17
              weight: 400
              font_and: NotoSans
            modifier:
              padding_top: 8
          title:
            text:
              size: 22
              weight: 700
              font_and: NotoSans
              line_height: 28
            modifier:
              padding_top: 12
      right_now_doc:
        divider:
          modifier:
            padding_horizontal: 16
            padding_top: 16
        modifier:
          padding_top: 8
        right_now_title:
          text:
            language:
              ru: Сейчас читают
            size: 20
            weight: 700
            font_and: NotoSans
          modifier:
            padding_horizontal: 16
            padding_top: 16


  zoomable_gallery:
    top_bar:
      modifier:
        height: 60
        inset: 8
        padding_horizontal: 16
      text:
        font_and: NotoSans
        font_ios: NotoSans
        size: 22
        weight: 400
    description:
      modifier:
        padding_horizontal: 16
        peek_height: 220
      spacer:
        modifier:
          height: 30
      comment:
        text:
          font_and: NotoSans
          font_ios: NotoSans
          size: 14
          weight: 400
        modifier:
          padding_bottom: 100
      owner:
        text:
          font_and: NotoSans
          font_ios: NotoSans
          size: 14
          weight: 400
          language:
            ru: Фото
    pager_indicator:
      modifier:
        padding: 30

  web_page_screen:
    top_bar:
      title:
        text:
          font_and: NotoSans
          font_ios: NotoSans
          size: 32
          weight: 600

  feedback_screen:
    modifier:
      padding: 16
    top_bar:
      title:
        text:
          font_and: NotoSans
          font_ios: NotoSans
          size: 32
          weight: 600
      button:
        text:
          language:
            ru: Отправить
          size: 15
          weight: 600
          font_and: NotoSans
        modifier:
          height: 40
          padding_end: 12
          radius: 16
    title:
      modifier:
        padding_bottom: 35
      text:
        font_and: NotoSans
        font_ios: NotoSans
        size: 17
        weight: 400
        language:
          ru: Заметили ошибку? Некорректно работает приложение? Напишите нам!
    button:
      modifier:
        padding: 4
      text:
        font_and: NotoSans
        font_ios: NotoSans
        size: 17
        weight: 600
        language:
          ru: Написать

    email:
      text:
        language:
          ru: feedback@mail.example
    extra_subject:
      text:
        language:
          ru: Обратная связь
    extra_text_info_system:
      text:
        language:
          ru: Информация о системе
    extra_text_description_problem:
      text:
        language:
          ru: Опишите проблему
    bottom_sheet:
      answer:
        app_gallery:
          text:
            language:
              ru: в каталоге приложений
        button:
          content:
            text:
              size: 16
              weight: 600
              font_and: NotoSans
            feedback_btn:
              text:
                language:
                  ru: Написать нам
            modifier:
              padding_horizontal: 24
              padding_vertical: 8
            store_btn:
              text:
                language:
                  ru: Оценить
          modifier:
            height: 48
            padding_bottom: 24
            padding_top: 16
            radius: 8
        feedback:
          text:
            language:
              ru: Расскажите, что нам стоит улучшить, — мы читаем каждое сообщение.
            size: 16
            weight: 400
            font_and: NotoSans
            line_height: 22
          modifier:
            padding_horizontal: 24
            padding_top: 8
        ru_store:
          text:
            language:
              ru: в магазине приложений
        spacer:
          modifier:
            height: 24
        store:
          text:
            language:
              ru: Пожалуйста, оцените приложение
        title:
          text:
            language:
              ru: Спасибо за оценку!
            size: 20
            weight: 600
            font_and: NotoSans
          modifier:
            padding_horizontal: 24
            padding_top: 16
      handle:
        modifier:
          height: 4
          padding: 12
          radius: 4
          width: 32
      media:
        text:
          language:
            ru: Выберите до 5 фото или видео размером до 5 Мб
          size: 17
          weight: 600
          font_and: NotoSans
        grid:
          checkbox:
            icon:
              modifier:
                padding: 4
            modifier:
              padding: 6
              radius: 12
              size: 24
          columns_count: 3
          modifier:
            padding_top: 12
        modifier:
          padding_horizontal: 16
      modifier:
        radius: 16
      rating:
        text:
          language:
            ru: Оцените приложение
          size: 20
          weight: 600
          font_and: NotoSans
        modifier:
          padding_horizontal: 24
        row:
          icon:
            modifier:
              size: 48
          modifier:
            inset: 8
            padding_top: 16
    column:
      modifier:
        inset: 12
        padding: 16
      text_fields:
        email:
          text:
            language:
              ru: Электронная почта
        large:
          text:
            language:
              ru: Опишите проблему или предложение
          counter:
            text:
              language:
                ru: из
              size: 12
              weight: 400
              font_and: NotoSans
            modifier:
              padding_horizontal: 12
              padding_vertical: 8
          modifier:
            min_height: 160
        modifier:
          height: 56
          radius: 8
        name:
          text:
            language:
              ru: Имя
      upload_screenshots_btn:
        content:
          text:
            language:
              ru: Прикрепить скриншоты
            size: 16
            weight: 500
            font_and: NotoSans
          modifier:
            padding_start: 8
        modifier:
          padding_bottom: 12
          padding_end: 16
          padding_start: 16
          padding_top: 12
          radius: 8
    dialog:
      buttons:
        text:
          size: 15
          weight: 600
          font_and: NotoSans
        close:
          text:
            language:
              ru: Закрыть
        modifier:
          inset: 8
          padding_top: 16
        read_news:
          text:
            language:
              ru: Читать новости
      column:
        modifier:
          inset: 12
      failed:
        description:
          text:
            language:
              ru: Проверьте подключение к интернету и попробуйте ещё раз.
        title:
          text:
            language:
              ru: Не удалось отправить сообщение
      modifier:
        padding: 24
        radius: 16
        width: 312
      success:
        description:
          text:
            language:
              ru: Спасибо! Мы внимательно прочитаем ваше обращение.
            size: 15
            weight: 400
            font_and: NotoSans
            line_height: 20
        title:
          text:
            language:
              ru: Сообщение отправлено
            size: 20
            weight: 600
            font_and: NotoSans
    divider:
      modifier:
        padding_vertical: 8
    images:
      row:
        modifier:
          padding_end: 8
          padding_start: 16
          padding_vertical: 8
        row:
          image:
            modifier:
              radius: 8
              size: 48
          modifier:
            padding_end: 8
            size: 12
          name:
            text:
              size: 15
              weight: 400
              font_and: NotoSans
          size:
            text:
              size: 13
              weight: 400
              font_and: NotoSans
            in_gigabytes:
              text:
                language:
                  ru: Гб
            in_kilobytes:
              text:
                language:
                  ru: Кб
            in_megabytes:
              text:
                language:
                  ru: Мб
        second_row:
          error:
            text:
              language:
                ru: Больше 5 Мб
              size: 13
              weight: 400
              font_and: NotoSans
          modifier:
            inset: 4

  subscriptions_screen:
    top_bar:
      text:
        font_and: NotoSans
        font_ios: NotoSans
        size: 32
        weight: 600
        language:
          ru: Уведомления
    subscription_category:
      title:
        modifier:
          padding_horizontal: 16
          padding_top: 16
          padding_bottom: 4
        text:
          font_and: NotoSans
          font_ios: NotoSans
          weight: 600
          size: 17
      switch_with_title:
        text:
          font_and: NotoSans
          font_ios: NotoSans
          weight: 400
          size: 17
        modifier:
          switch_height: 60
          padding_vertical: 6
          padding_horizontal: 16

  error_layout:
    image:
      modifier:
        width: 123
        height: 120
    title:
      modifier:
        padding_top: 16
      text:
        font_and: NotoSans
        font_ios: NotoSans
        size: 20
        weight: 600
        language:
          ru: Что-то пошло не так
    description:
      modifier:
        padding_top: 8
      text:
        font_and: NotoSans
        font_ios: NotoSans
        size: 17
        weight: 400
        language:
          ru: Попробуйте обновить материал
    refresh_button:
      modifier:
        padding_top: 23
      text:
        font_and: NotoSans
        font_ios: NotoSans
        size: 17
        weight: 600
        language:
          ru: Обновить

  common_switch:
    modifier:
      width: 52
      height: 32
      radius: 100

  switch_with_title:
    title:
      text:
        font_and: NotoSans
        font_ios: NotoSans
        weight: 400
        size: 17
    switch:
      modifier:
        width: 52
        height: 28
        radius: 100

  large_top_bar:
    modifier:
      height: 56
    title:
      modifier:
        padding_horizontal: 16
        padding_bottom: 16

  short_top_bar:
    modifier:
      height: 45

  bottom_bar:
    modifier:
      height: 63
      elevation: 8
    buttons:
      icons:
        background:
          modifier:
            height: 32
            width: 64
      label:
        text:
          font_and: NotoSans
          font_ios: NotoSans
          weight: 500
          size: 12
      titles:
        main:
          text:
            language:
              ru: Главное
        rubrics:
          text:
            language:
              ru: Рубрики
        search:
          text:
            language:
              ru: Поиск
        profile:
          text:
            language:
              ru: Настройки

  subscription_category:
    title:
      modifier:
        padding_horizontal: 16
        padding_top: 16
        padding_bottom: 4
      text:
        font_and: NotoSans
        font_ios: NotoSans
        weight: 600
        size: 17
    switch_with_title:
      text:
        font_and: NotoSans
        font_ios: NotoSans
        weight: 400
        size: 17
      modifier:
        switch_height: 60
        padding_vertical: 6
        padding_horizontal: 16

  date_picker:
    modifier:
      padding_top: 16
    title:
      modifier:
        padding_start: 24
        padding_bottom: 16
      text:
        font_and: NotoSans
        font_ios: NotoSans
        weight: 500
        size: 12
        language:
          ru: Диапазон поиска
    buttons_row:
      modifier:
        padding_horizontal: 24
        inset: 4
      chip:
        border:
          modifier:
            width: 1
            radius: 100
            padding_bottom: 8
        content:
          modifier:
            padding_horizontal: 10
            padding_vertical: 7
    headline:
      modifier:
        padding_start: 24
        padding_top: 8
      text:
        font_and: NotoSans
        font_ios: NotoSans
        weight: 400
        size: 32
        language:
          ru: Даты
    divider:
      modifier:
        padding_top: 8
    row:
      modifier:
        padding_horizontal: 24
        padding_vertical: 18
      button_from:
        modifier:
          padding_end: 6
        placeholder:
          text:
            language:
              ru: ДД.ММ.ГГ
        label:
          text:
            language:
              ru: Начальная
      button_to:
        modifier:
          padding_start: 6
        placeholder:
          text:
            language:
              ru: ДД.ММ.ГГ
        label:
          text:
            language:
              ru: Конечная
    buttons:
      modifier:
        padding_horizontal: 18
        padding_bottom: 18
      row:
        modifier:
          padding_vertical: 5
          height: 25
        period:
          modifier:
            padding: 5
          text:
            font_and: NotoSans
            font_ios: NotoSans
            weight: 500
            size: 11
          custom:
            text:
              language:
                ru: Свой
          week:
            text:
              language:
                ru: За неделю
          month:
            text:
              language:
                ru: За месяц
          year:
            text:
              language:
                ru: За год
          all_time:
            text:
              language:
                ru: За все время
      reset:
        disabled:
          text:
            font_and: NotoSans
            weight: 600
            size: 14
        text:
          font_and: NotoSans
          weight: 600
          size: 14
          language:
            ru: Сбросить
      close:
        text:
          language:
            ru: Закрыть
      apply:
        text:
          language:
            ru: Применить
          size: 14
          weight: 600
          font_and: NotoSans
      cancel:
        text:
          language:
            ru: Отмена
          size: 14
          weight: 600
          font_and: NotoSans

  custom_alert_dialog:
    modifier:
      radius: 28
    column:
      modifier:
        padding_vertical: 24
        inset: 24
      title:
        modifier:
          padding_horizontal: 24
        text:
          font_and: NotoSans
          font_ios: NotoSans
          weight: 400
          size: 24
          language:
            ru: Как сортировать
      column:
        modifier:
          padding_horizontal: 16
        radio_button_row:
          modifier:
            padding: 16
            inset: 18
          text:
            font_and: NotoSans
            font_ios: NotoSans
            weight: 400
            size: 16
        divider:
          modifier:
            height: 1
        order:
          relevance:
            text:
              language:
                ru: По релевантности
          date:
            text:
              language:
                ru: По дате

      row:
        modifier:
          padding_horizontal: 24
          inset: 8
        buttons:
          text:
            font_and: NotoSans
            font_ios: NotoSans
            weight: 500
            size: 14
          close:
            text:
              language:
                ru: Закрыть
          apply:
            text:
              language:
                ru: Применить

  about_app_screen:
    velneria_logo:
      modifier:
        size: 114
    version:
      modifier:
        padding: 16
      text:
        font_and: NotoSans
        font_ios: NotoSans
        weight: 400
        size: 17
        language:
          ru: Версия
    column:
      modifier:
        padding_bottom: 30
      sebbia:
        modifier:
          padding_top: 10
        logo:
          modifier:
            size: 38
        text:
          font_and: NotoSans
          font_ios: NotoSans
          weight: 400
          size: 15
          language:
            ru: Сделано в Studio
        link:
          modifier:
            padding_top: 2
          text:
            font_and: NotoSans
            font_ios: NotoSans
            weight: 400
            size: 15
            language:
              ru: www.studio.example
  ad_view:
    text:
      font_and: NotoSans
      font_ios: NotoSans
      weight: 400
      size: 15
      language:
        ru: Реклама в «Ъ»
    link:
      text:
        language:
          ru: www.news.example/ad
    modifier:
      height: 250
      width: 300
      color: FF8F8F8F
      radius: 8

  native_ad_view:
    modifier:
      height: 290
      width: 300
      radius: 8

  device_id_popup:
    text:
      font_and: NotoSans
      font_ios: NotoSans
      weight: 400
      size: 15
    icon:
      modifier:
        size: 20
    toast:
      text:
        language:
          ru: Скопировано
  newspaper_screen:
    column:
      modifier:
        inset: 12
        padding: 16
      newspaper:
        date:
          text:
            size: 14
            weight: 600
            font_and: NotoSans
          modifier:
            padding_top: 8
        image:
          modifier:
            shadow: 4
        modifier:
          padding: 8
          radius: 8
        number:
          text:
            size: 13
            weight: 400
            font_and: NotoSans
          modifier:
            padding_top: 4
    top_bar:
      title:
        text:
          language:
            ru: Архив номеров
          size: 32
          weight: 600
          font_and: NotoSans

default_variant_IOS:
  parent: default_variant
  main_screen:
    top_bar:
      modifier:
        padding_vertical: 10
        padding_horizontal: 10
    column:
      currency:
        row:
         modifier:
           padding_vertical: 10
           padding_horizontal: 16
           radius: 10
           padding_item_horizontal: 16
      anons:
        column:
          modifier:
            padding_horizontal: 16
            padding_vertical: 16
          items:
            modifier:
              padding_bottom: 16
  search_screen:
    search_top_bar:
      title:
        text:
          size: 32
          language:
            ru: Поиск

  loader_list:
    modifier:
      padding_vertical: 10

  node_screen:
    modifier:
      padding_horizontal: 16
    column:
      modifier:
        padding_top: 16
    switch:
      modifier:
        padding_bottom: 36
  time_read:
    icon:
      modifier:
        width: 18
        height: 18
    text:
      size: 13
      language:
        ru: мин
  about_app_screen:
    column:
      modifier:
        padding_bottom: 90


default_variant_ANDROID:
  parent: default_variant
"""
