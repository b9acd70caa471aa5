package ru.velneza.common.resources

/**
 * This raw string holds the layout and text settings as YAML-style nested mappings. Nesting is
 * carried only by leading spaces, so a key's meaning depends on every key above it. A child needs
 * more indentation than its parent, and siblings must line up exactly. Tabs cannot be used as
 * indentation.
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
      opinion:
        modifier:
          padding_horizontal: 16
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
          text:
            font_and: NotoSans
            font_ios: NotoSans
            size: 20
            weight: 600
            language:
              ru: "Картина дня"


  zoomable_gallery:
    top_bar:
      modifier:
        height: 60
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
        text:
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
