// The Android part of the build, run by gmavenplus at generate-sources (Maven has no Android plugin here):
// 1. unzips each AAR and points its artifact at classes.jar, so kotlinc, javac and surefire see it;
// 2. copies src/main/java and stubs/ to target/app-src, less the files in build-excludes.txt;
// 3. runs Debian's aapt over the app's and the AARs' resources: R classes and the resources apk;
// 4. generates the kotlinx.android.synthetic properties from the layouts (one per view id).
import java.nio.file.*
import java.util.zip.ZipFile

def base = project.basedir
def target = new File(project.build.directory)
def aarDir = new File(target, 'aars')

def unzip = { File zip, File dest ->
    new ZipFile(zip).withCloseable { z ->
        z.entries().each { e ->
            def out = new File(dest, e.name)
            if (e.directory) { out.mkdirs() } else {
                out.parentFile.mkdirs()
                out.withOutputStream { os -> os << z.getInputStream(e) }
            }
        }
    }
}

// 1. AARs
def resDirs = []
def packages = ['com.aliyun.svideo.common']  // stand-in whose code reads its own R
project.artifacts.findAll { it.type == 'aar' }.each { a ->
    def dest = new File(aarDir, "${a.groupId}-${a.artifactId}-${a.version}")
    def stamp = new File(dest, '.unzipped')
    if (!stamp.exists() || stamp.lastModified() < a.file.lastModified()) {
        dest.deleteDir(); dest.mkdirs()
        unzip(a.file, dest)
        // Constructs Debian's aapt rejects in library res/, rewritten before linking.
        if (new File(dest, 'res').exists()) new File(dest, 'res').eachFileRecurse { f ->
            if (!f.name.endsWith('.xml')) return
            def t = f.getText('UTF-8')
            def n = t.replaceAll(/<id name="([^"]+)"\s*\/>/, '<item type="id" name="$1"/>')
            n = n.replaceAll(/<attr format="[^"]*" (name="android:[^"]+")/, '<attr $1').replaceAll(/(<attr name="android:[^"]+") format="[^"]*"/, '$1')
            if (n != t) f.setText(n, 'UTF-8')
        }
        stamp.text = ''
    }
    def jar = new File(dest, 'classes.jar')
    if (!jar.exists()) { jar = new File(dest, 'empty.jar'); if (!jar.exists()) new java.util.zip.ZipOutputStream(new FileOutputStream(jar)).close() }
    a.file = jar
    def handler = new org.apache.maven.artifact.handler.DefaultArtifactHandler('aar')
    handler.addedToClasspath = true
    handler.language = 'java'
    a.artifactHandler = handler
    if (new File(dest, 'res').exists()) resDirs << new File(dest, 'res')
    def pkg = (new File(dest, 'AndroidManifest.xml').getText('UTF-8') =~ /package="([^"]+)"/)
    if (pkg.find()) packages << pkg.group(1)
}
packages = packages.unique() - ['com.fenvivia.app']

// 2. Sources, less build-excludes.txt
def excludes = []
for (line in new File(base, 'build-excludes.txt').readLines()) {
    line = line.trim()
    if (line && !line.startsWith('#')) excludes << FileSystems.default.getPathMatcher("glob:${line}")
}
def appSrc = new File(target, 'app-src')
appSrc.deleteDir(); appSrc.mkdirs()
['src/main/java', 'stubs/lib', 'stubs/server'].each { root ->
    def dir = new File(base, root)
    if (!dir.exists()) return
    dir.eachFileRecurse { f ->
        if (!f.isFile() || !(f.name.endsWith('.kt') || f.name.endsWith('.java'))) return
        def rel = base.toPath().relativize(f.toPath())
        if (excludes.any { it.matches(rel) }) return
        def out = new File(appSrc, dir.toPath().relativize(f.toPath()).toString())
        out.parentFile.mkdirs()
        Files.copy(f.toPath(), out.toPath(), StandardCopyOption.REPLACE_EXISTING)
    }
}

// 3. aapt
def rDir = new File(target, 'generated-sources/r'); rDir.deleteDir(); rDir.mkdirs()
def cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', "${base}/src/main/AndroidManifest.xml",
           '-S', "${base}/src/main/res"]
resDirs.each { cmd += ['-S', it.path] }
if (new File(base, 'src/main/assets').exists()) cmd += ['-A', "${base}/src/main/assets"]
cmd += ['-I', '/usr/share/android-framework-res/framework-res.apk', '-J', rDir.path,
        '-F', "${target}/resources.ap_", '--extra-packages', packages.join(':')]
def proc = cmd.execute()
def err = new StringBuffer(); proc.consumeProcessErrorStream(err); proc.inputStream.text
if (proc.waitFor() != 0) throw new RuntimeException("aapt failed:\n${err}")
project.addCompileSourceRoot(rDir.path)

// 4. kotlinx.android.synthetic.main.<layout>.* and .view.*, typed by each view's tag
def synDir = new File(target, 'generated-sources/synthetic'); synDir.deleteDir()
def layouts = [:]
new File(base, 'src/main/res').eachDirMatch(~/layout.*/) { d -> d.eachFileMatch(~/.*\.xml/) { layouts[it.name - '.xml'] = it } }
def pkgOf = [View: 'android.view', ViewGroup: 'android.view', ViewStub: 'android.view', SurfaceView: 'android.view',
             TextureView: 'android.view', WebView: 'android.webkit']
def ids
ids = { File f, Map into ->
    def walk
    walk = { node ->
        String tag = node.name()
        if (tag == 'include') {
            def inc = layouts[(node.attribute('layout') ?: '') - '@layout/']
            if (inc) ids(inc, into)
        }
        def id = node.attributes().find { k, v -> k.toString().endsWith('}id') || k == 'android:id' }?.value
        if (id && id.startsWith('@+id/') && !(tag in ['include', 'merge', 'fragment', 'requestFocus'])) {
            def type = tag == 'view' ? node.attribute('class') : tag.contains('.') ? tag : "${pkgOf[tag] ?: 'android.widget'}.${tag}"
            into.putIfAbsent(id - '@+id/', type)
        }
        node.children().each { if (it instanceof groovy.util.Node) walk(it) }
    }
    walk(new groovy.xml.XmlParser(false, true).parse(f))
}
// Each view is found through a Java method, so its type is the platform (and, for a generic view such
// as Banner, the raw) type that the Kotlin code was written against.
// Only the layouts that some source in the build imports: a layout's views may need classes that
// are not in the build.
def imported = [] as Set
appSrc.eachFileRecurse { f -> if (f.isFile()) (f.getText('UTF-8') =~ /import kotlinx\.android\.synthetic\.main\.(\w+)/).each { imported << it[1] } }
layouts.findAll { it.key in imported }.each { name, file ->
    def map = new LinkedHashMap()
    ids(file, map)
    def pkg = "kotlinx.android.synthetic.main.${name}"
    def dir = new File(synDir, pkg.replace('.', '/')); dir.mkdirs()
    new File(dir, 'SyntheticViews.java').setText("""package ${pkg};

public final class SyntheticViews {
${map.collect { id, type -> "    public static ${type} ${id}(android.view.View v) { return v == null ? null : (${type}) v.findViewById(com.fenvivia.app.R.id.${id}); }" }.join('\n')}
}
""", 'UTF-8')
    def props = { List receivers ->
        map.collect { id, type ->
            receivers.collect { r, root -> "inline val ${r}.${id} get() = ${pkg}.SyntheticViews.${id}(${root})" }.join('\n')
        }.join('\n')
    }
    new File(dir, 'Synthetic.kt').setText("""@file:Suppress("unused")
package ${pkg}

${props([['android.app.Activity', 'window.decorView'], ['androidx.fragment.app.Fragment', 'view'], ['android.app.Dialog', 'window!!.decorView']])}
""", 'UTF-8')
    new File(dir, 'view').mkdirs()
    new File(dir, 'view/Synthetic.kt').setText("""@file:Suppress("unused")
package ${pkg}.view

${props([['android.view.View', 'this']])}
""", 'UTF-8')
}
project.addCompileSourceRoot(synDir.path)
