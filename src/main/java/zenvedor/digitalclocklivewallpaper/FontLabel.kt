package zenvedor.digitalclocklivewallpaper

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.graphics.g2d.BitmapFont
import com.badlogic.gdx.graphics.g2d.GlyphLayout
import com.badlogic.gdx.graphics.g2d.SpriteBatch
import com.badlogic.gdx.graphics.g2d.TextureRegion
import com.badlogic.gdx.utils.Align

/**
 * A line of text in the bitmap font "<fontName>.fnt" from assets, whose glyphs are in texture.
 * setBounds gives the text box: x is its centre for draw, its left edge for drawLeftAligned and its
 * right edge for drawRightAligned; y is the top of the text.
 */
class FontLabel(texture: Texture, fontName: String, scale: Float) {
    private val font = BitmapFont(Gdx.files.internal("$fontName.fnt"), TextureRegion(texture), false)
    private val layout = GlyphLayout()
    private var x = 0f
    private var y = 0f
    private var width = 0f

    init {
        setScale(scale)
    }

    fun setBounds(x: Float, y: Float, width: Float) {
        this.x = x
        this.y = y
        this.width = width
    }

    fun setColor(r: Float, g: Float, b: Float, a: Float) {
        font.setColor(r, g, b, a)
    }

    fun setScale(scale: Float) {
        font.data.setScale(scale)
    }

    /** Half the width of text at the current scale: from its centre to either edge. */
    fun getTextWidth(text: String): Float {
        layout.setText(font, text)
        return layout.width * 0.5f
    }

    fun getTextHeight(): Float = font.capHeight

    fun draw(batch: SpriteBatch, text: String) {
        font.draw(batch, text, x - width * 0.5f, y, width, Align.center, false)
    }

    fun drawLeftAligned(batch: SpriteBatch, text: String) {
        font.draw(batch, text, x, y, width, Align.left, false)
    }

    fun drawRightAligned(batch: SpriteBatch, text: String) {
        font.draw(batch, text, x - width, y, width, Align.right, false)
    }

    fun dispose() {
        font.dispose()
    }
}
