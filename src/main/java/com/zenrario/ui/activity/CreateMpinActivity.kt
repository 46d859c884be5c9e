package com.zenrario.ui.activity

import com.zenrario.utils.BaseActivity

/** Started by this project's screens; nothing here says what it shows. */
class CreateMpinActivity : BaseActivity()
