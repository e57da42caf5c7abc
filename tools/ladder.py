#!/usr/bin/env python3
"""The compile ladder: finds the source files that do not compile yet.

Compiles src/main/java, stubs/ and the generated R classes with javac, drops every file javac
reports an error in, and repeats until the rest compiles. Prints the dropped files; with --pom it
writes them into the maven-compiler-plugin <excludes> of pom.xml and, each with javac's
first complaint, into README.md's left-out list. Needs a prior
`mvn generate-sources` (AAR classes and R) and prints the errors of each round with -v.
"""
import os, re, subprocess, sys, tempfile

os.chdir(os.path.join(os.path.dirname(os.path.abspath(__file__)), ".."))
ROOTS = ["src/main/java", "stubs", "target/generated-sources/r"]
verbose = "-v" in sys.argv

if not os.path.exists("target/cp.txt"):
    subprocess.run(["mvn", "-B", "-q", "dependency:build-classpath", "-Dmdep.outputFile=target/cp.txt",
                    "-Dmdep.includeScope=compile"], check=True)
cp = "target/classes:" + open("target/cp.txt").read().strip()

files = set()
for root in ROOTS:
    for d, _, names in os.walk(root):
        files.update(os.path.join(d, n) for n in names if n.endswith(".java"))

dropped = []
reason = {}
err = re.compile(r"^(\S+\.java):\d+: error: (.*)\n((?:(?!\S+\.java:\d+: ).*\n)*)", re.M)
while True:
    with tempfile.TemporaryDirectory() as out:
        with open(os.path.join(out, "files"), "w") as f:
            f.write("\n".join(sorted(files)))
        r = subprocess.run(["javac", "-nowarn", "-proc:none", "-encoding", "UTF-8", "-Xmaxerrs", "100000",
                            "-d", out, "-cp", cp, "@" + os.path.join(out, "files")],
                           capture_output=True, text=True)
    if r.returncode == 0:
        break
    found = err.findall(r.stderr)
    for p, msg, rest in found:
        sym = re.search(r"^  symbol: +(.*)$", rest, re.M)
        reason.setdefault(os.path.normpath(p), msg + (" " + sym.group(1) if sym else ""))
    bad = {os.path.normpath(p) for p, _, _ in found} & {os.path.normpath(p) for p in files}
    if verbose:
        print(r.stderr, file=sys.stderr)
    if not bad:
        print(r.stderr, file=sys.stderr)
        sys.exit("javac failed without a file to drop")
    files -= bad
    dropped += sorted(bad)

for p in sorted(dropped):
    print(p)
print(f"{len(files)} compile, {len(dropped)} left out", file=sys.stderr)

if "--pom" in sys.argv:
    rel = []
    for p in sorted(dropped):
        for root in ROOTS:
            if p.startswith(root + "/"):
                rel.append(p[len(root) + 1:])
    pom = open("pom.xml").read()
    block = "".join(f"\n                        <exclude>{p}</exclude>" for p in rel)
    pom = re.sub(r"(<!-- Left out of the build: see README.md, \"Build\". -->)(\s*<exclude>[^<]*</exclude>)*",
                 lambda m: m.group(1) + block, pom)
    open("pom.xml", "w").write(pom)
    rows = "".join(f"- `{p}`: {reason[p]}\n" for p in sorted(dropped))
    readme = open("README.md").read()
    readme = re.sub(r"(<!-- left-out -->\n).*?(<!-- /left-out -->)", lambda m: m.group(1) + rows + m.group(2),
                    readme, flags=re.S)
    open("README.md", "w").write(readme)
